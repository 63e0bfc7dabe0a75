/*
 * Starts the app the way the launcher would: it asks the package manager for the launch Intent, so
 * the test also checks which activity the manifest declares. It then lets the splash delay pass
 * and checks where the app routes the user, depending on the saved session. No request is made
 * here, so the test does not extend ComServidor.
 */
package com.example.taskvibe

import android.app.Activity
import android.content.Context
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    private fun abrirPeloLauncher(): Activity {
        val app = RuntimeEnvironment.getApplication()
        // The !! fails if the manifest declares no launcher activity.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val classe = Class.forName(intent.component!!.className) as Class<Activity>
        val splash = Robolectric.buildActivity(classe, intent).setup().get()
        // Advances Robolectric's clock by 2 s and runs every task that falls due, so a delayed
        // navigation of up to 2 s fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertNotNull(splash.findViewById(R.id.imgSplashLogo))
        assertTrue(splash.isFinishing)
        return splash
    }

    @Test
    fun semLoginAbreOLogin_comLoginAbreAMainComOsDados() {
        val semLogin = shadowOf(abrirPeloLauncher()).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, semLogin.component!!.className)

        // Writing the keys directly stands for a saved login. The next launch builds a new
        // activity that reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("TaskVibePrefs", Context.MODE_PRIVATE).edit()
            .putBoolean("IS_LOGGED", true).putString("USER_ID", "1").putString("USER_NAME", "Ana")
            .putFloat("USER_BALANCE", 10.1f).commit()
        val comLogin = shadowOf(abrirPeloLauncher()).nextStartedActivity
        assertEquals(MainActivity::class.java.name, comLogin.component!!.className)
        assertEquals("1", comLogin.getStringExtra("USER_ID"))
        assertEquals("Ana", comLogin.getStringExtra("USER_NAME"))
        // The zero delta demands exactly 10.1, which the float 10.1f does not give when widened
        // directly.
        assertEquals(10.1, comLogin.getDoubleExtra("USER_BALANCE", 0.0), 0.0)
    }
}
