package id.alberix.desa

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.ui.unit.dp

class MainActivity : ComponentActivity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // The "tab" extra may be null, which DesaRoot receives as is when the activity is not opened
    // with a tab.
    val startTab = intent?.getStringExtra("tab")
    setContent {
      // Only the medium and large shapes are overridden (16dp, 20dp); the others keep the Material
      // defaults.
      MaterialTheme(
          colorScheme = DesaScheme,
          shapes =
              Shapes(
                  medium = RoundedCornerShape(16.dp),
                  large = RoundedCornerShape(20.dp),
              ),
      ) {
        DesaRoot(startTab)
      }
    }
  }
}
