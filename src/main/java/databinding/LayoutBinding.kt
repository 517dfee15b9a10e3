/*
 * Each override reports nothing pending and no variable handled, so the data binding framework has
 * no work to run for these bindings.
 */
package databinding

import android.view.View
import androidx.databinding.ViewDataBinding

/**
 * Base of the app's layout bindings. Its layouts hold no variables or binding expressions, so a
 * binding only looks up its views by id; the root is tagged so DataBindingUtil.bind finds it again.
 */
abstract class LayoutBinding(component: Any?, root: View) : ViewDataBinding(component, root, 0) {
  /**
   * Without this tag, DataBindingUtil.bind on the root could not return this same binding, as
   * DataBinderMapperImplTest checks.
   */
  init {
    setRootTag(root)
  }

  override fun invalidateAll() {}

  override fun hasPendingBindings() = false

  override fun setVariable(variableId: Int, value: Any?) = false

  override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int) = false

  override fun executeBindings() {}
}
