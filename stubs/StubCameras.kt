// Stands in for the phone's cameras, devices Robolectric does not have: a back camera "0" and a
// front camera "1" registered with Robolectric's ShadowCameraManager, so that CameraX's
// ProcessCameraProvider starts, binds the screen's use cases and switches lenses. Call install()
// before CameraX starts and shutdown() after each test that started it.
package stubs

import android.graphics.ImageFormat
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.util.Size
import androidx.camera.lifecycle.ProcessCameraProvider
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowCameraManager
import org.robolectric.shadows.StreamConfigurationMapBuilder
import java.util.concurrent.TimeUnit

object StubCameras {
  fun install() {
    val manager = RuntimeEnvironment.getApplication().getSystemService(CameraManager::class.java)
    val shadow = Shadow.extract<ShadowCameraManager>(manager)
    shadow.addCamera("0", characteristics(CameraCharacteristics.LENS_FACING_BACK, 90))
    shadow.addCamera("1", characteristics(CameraCharacteristics.LENS_FACING_FRONT, 270))
  }

  /** Ends CameraX's shared provider, so that the next test starts it afresh. */
  fun shutdown() {
    ProcessCameraProvider.shutdown().get(10, TimeUnit.SECONDS)
  }

  private fun characteristics(facing: Int, sensorOrientation: Int): CameraCharacteristics {
    val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
    val shadow = Shadow.extract<ShadowCameraCharacteristics>(characteristics)
    shadow.set(CameraCharacteristics.LENS_FACING, facing)
    shadow.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED)
    shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, sensorOrientation)
    val map = StreamConfigurationMapBuilder.newBuilder()
    // Only these two sizes are offered, so CameraX picks its streams from 320x240 and 640x480,
    // whereas a real camera lists many more.
    for (size in listOf(Size(320, 240), Size(640, 480))) {
      map.addOutputSize(ImageFormat.YUV_420_888, size).addOutputSize(ImageFormat.PRIVATE, size)
    }
    shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, map.build())
    return characteristics
  }
}
