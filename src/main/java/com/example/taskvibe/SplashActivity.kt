/*
 * Shows a splash layout for two seconds, then opens MainActivity or LoginActivity depending on the
 * IS_LOGGED flag in TaskVibePrefs. The delayed check is posted on a main-looper Handler owned by
 * the activity, and onDestroy clears that Handler so nothing fires after the screen is gone.
 */
package com.example.taskvibe

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity

class SplashActivity : AppCompatActivity() {
    private val handler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        try {
            // 1. Tenta carregar o layout PRIMEIRO sem usar funções extras
            setContentView(R.layout.activity_splash)

            // 2. Tenta esconder a Action Bar (Título) apenas se ela existir
            supportActionBar?.hide()

            // 3. Espera antes de verificar a sessão
            handler.postDelayed({
                // Runs on the main thread, because the handler uses the main looper, so it can
                // start activities directly.
                verificarSessao()
            }, 2000)

        } catch (e: Exception) {
            // Se der erro, ele vai te mostrar o erro na tela do celular!
            Toast.makeText(this, "Erro ao carregar layout: ${e.message}", Toast.LENGTH_LONG).show()
        }
    }

    override fun onDestroy() {
        // Quem sai da splash antes dos 2 s não é levado depois a outra tela
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    private fun verificarSessao() {
        try {
            val sharedPrefs = getSharedPreferences("TaskVibePrefs", Context.MODE_PRIVATE)
            val isLogged = sharedPrefs.getBoolean("IS_LOGGED", false)

            if (isLogged) {
                val intent = Intent(this, MainActivity::class.java)
                // Enviando os dados salvos para a MainActivity
                intent.putExtra("USER_ID", sharedPrefs.getString("USER_ID", ""))
                intent.putExtra("USER_NAME", sharedPrefs.getString("USER_NAME", ""))
                intent.putExtra("USER_BALANCE", sharedPrefs.getFloat("USER_BALANCE", 0.0f).toString().toDouble())
                startActivity(intent)
            } else {
                startActivity(Intent(this, LoginActivity::class.java))
            }
            // finish removes the splash from the back stack, so pressing Back on the next screen
            // does not return here.
            finish()
        } catch (e: Exception) {
            // Se der erro aqui, abre o login por segurança para não travar
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
        }
    }
}
