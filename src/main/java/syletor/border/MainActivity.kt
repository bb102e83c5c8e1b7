package syletor.border

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // super.onCreate runs first, as ComponentActivity requires before setContent.
        super.onCreate(savedInstanceState)
        setContent { BorderApp() }
    }
}
