/*
 * Binding for the photo-warp screen: a camera preview, two image views, three panel layouts and
 * the buttons for capture, saving, camera switch, timer and speed. Every field is looked up once,
 * in declaration order, when the binding is built.
 */
package databinding

import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.camera.view.PreviewView
import androidx.databinding.DataBindingComponent
import com.pelrorio.facescan.timewarpscanner.R

abstract class FragmentPhotoWrapBinding(component: Any?, root: View) : LayoutBinding(component, root) {
  /**
   * PreviewView is the CameraX view a Preview use case renders into. A layout that lacks any id
   * below fails this binding's construction with NullPointerException, before the screen's own
   * code runs.
   */
  @JvmField val previewView: PreviewView = root.findViewById(R.id.previewView)
  @JvmField val cameraImage: ImageView = root.findViewById(R.id.cameraImage)
  @JvmField val warpImage: ImageView = root.findViewById(R.id.warpImage)
  /**
   * These three LinearLayouts are only looked up here; their visibility is left to the screen.
   */
  @JvmField val idleLayout: LinearLayout = root.findViewById(R.id.idleLayout)
  @JvmField val settingsLayout: LinearLayout = root.findViewById(R.id.settingsLayout)
  @JvmField val verticalButton: Button = root.findViewById(R.id.verticalButton)
  @JvmField val horizontalButton: Button = root.findViewById(R.id.horizontalButton)
  @JvmField val resultLayout: LinearLayout = root.findViewById(R.id.resultLayout)
  @JvmField val saveButton: Button = root.findViewById(R.id.saveButton)
  @JvmField val captureButton: Button = root.findViewById(R.id.captureButton)
  @JvmField val stopButton: Button = root.findViewById(R.id.stopButton)
  @JvmField val homeButton: Button = root.findViewById(R.id.homeButton)
  @JvmField val segmentButton: Button = root.findViewById(R.id.segmentButton)
  /**
   * These three are ImageButtons, so only image calls apply; the other controls are plain Buttons.
   */
  @JvmField val switchCameraButton: ImageButton = root.findViewById(R.id.switchCameraButton)
  @JvmField val timerButton: ImageButton = root.findViewById(R.id.timerButton)
  @JvmField val timer5Button: Button = root.findViewById(R.id.timer5Button)
  @JvmField val timer10Button: Button = root.findViewById(R.id.timer10Button)
  @JvmField val timerOffButton: Button = root.findViewById(R.id.timerOffButton)
  /**
   * The speed button and its three choices form one group, as the timer button and its three
   * choices do above.
   */
  @JvmField val speedButton: ImageButton = root.findViewById(R.id.speedButton)
  @JvmField val speedQuarterButton: Button = root.findViewById(R.id.speedQuarterButton)
  @JvmField val speedHalfButton: Button = root.findViewById(R.id.speedHalfButton)
  @JvmField val speedFullButton: Button = root.findViewById(R.id.speedFullButton)
}

class FragmentPhotoWrapBindingImpl(root: View, component: DataBindingComponent?) :
  FragmentPhotoWrapBinding(component, root)
