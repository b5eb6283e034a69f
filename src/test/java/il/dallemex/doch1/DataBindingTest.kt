/*
 * Checks that inflating configuration_activity through DataBindingUtil reaches the generated
 * mapper and yields a ConfigurationActivityBinding whose root is a FrameLayout.
 */
package il.dallemex.doch1

import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import il.dallemex.doch1.databinding.ConfigurationActivityBinding
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DataBindingTest {
    @Test
    fun configurationActivityInflatesToItsBinding() {
        val context = RuntimeEnvironment.getApplication()
        val binding = DataBindingUtil.inflate<ViewDataBinding>(
            LayoutInflater.from(context), R.layout.configuration_activity, FrameLayout(context), false
        )
        assertTrue(binding is ConfigurationActivityBinding)
        assertTrue(binding.root is FrameLayout)
        // The same object coming back shows that the binding's constructor tagged its root view.
        assertSame(binding, DataBindingUtil.getBinding<ViewDataBinding>(binding.root))
    }
}
