/*
 * Sends the user to the main screen, either at once from a session saved in shared preferences or
 * after a login request succeeds. onCreate checks IS_LOGGED first and, when it is set, leaves
 * without showing any layout. Otherwise the form passes trimmed credentials to efetuarLogin, which
 * posts them through the Retrofit API, saves the returned user and calls irParaMain to hand id,
 * name and balance on as intent extras.
 */
package com.example.taskvibe

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope

import kotlinx.coroutines.launch

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class LoginActivity : AppCompatActivity() {

    /**
     * Built only on first use, so a saved session never constructs the client, and the base URL
     * comes from the api_base_url string resource.
     */
    private val api by lazy {
        Retrofit.Builder()
            .baseUrl(getString(R.string.api_base_url))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(TaskVibeApi::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 1. VERIFICAÇÃO (Faz isso ANTES do enableEdgeToEdge)
        val sharedPrefs = getSharedPreferences("TaskVibePrefs", Context.MODE_PRIVATE)
        val isLogged = sharedPrefs.getBoolean("IS_LOGGED", false)

        if (isLogged) {
            // Se já está logado, não cria tela nenhuma, só pula pro Main
            val savedId = sharedPrefs.getString("USER_ID", "")
            val savedName = sharedPrefs.getString("USER_NAME", "")
            // The balance is stored as a Float; it goes back to Double through its decimal text, so
            // the saved value returns without the Float's spurious digits.
            val savedBal = sharedPrefs.getFloat("USER_BALANCE", 0f).toString().toDouble()
            irParaMain(savedId, savedName, savedBal)
            return
        }

        // 2. CONFIGURAÇÃO DA TELA DE LOGIN (Só roda se NÃO estiver logado)
        enableEdgeToEdge()
        setContentView(R.layout.activity_login)

        val rootView = findViewById<View>(R.id.main)
        if (rootView != null) {
            // Pads the root view by the system bar insets so the edge-to-edge content is not drawn
            // under the status and navigation bars.
            ViewCompat.setOnApplyWindowInsetsListener(rootView) { v, insets ->
                val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
                insets
            }
        }

        val edtEmail = findViewById<EditText>(R.id.edtEmail)
        val edtPassword = findViewById<EditText>(R.id.edtPassword)
        val btnLogin = findViewById<Button>(R.id.btnLogin)
        val txtRegister = findViewById<TextView>(R.id.txtRegister)

        btnLogin.setOnClickListener {
            val email = edtEmail.text.toString().trim()
            val senha = edtPassword.text.toString().trim()
            // Both fields are trimmed first, so input made only of spaces counts as empty and
            // shows the toast instead of calling the API.
            if (email.isNotEmpty() && senha.isNotEmpty()) {
                efetuarLogin(email, senha)
            } else {
                Toast.makeText(this, "Preencha todos os campos!", Toast.LENGTH_SHORT).show()
            }
        }

        txtRegister.setOnClickListener {
            startActivity(Intent(this, RegisterActivity::class.java))
        }
    }

    private fun efetuarLogin(email: String, senha: String) {
        // Runs in the activity's lifecycle scope, so the request is cancelled if the activity is
        // destroyed before it returns.
        lifecycleScope.launch {
            try {
                val credenciais = mapOf("email" to email, "password" to senha)
                val response = api.loginUser(credenciais)

                // Any non-2xx response is reported as wrong credentials, whatever the actual
                // status code.
                if (response.isSuccessful) {
                    val usuario = response.body()
                    if (usuario != null) {
                        // 3. SALVAR DADOS PARA NÃO PEDIR SENHA NA PRÓXIMA VEZ
                        val sharedPrefs = getSharedPreferences("TaskVibePrefs", Context.MODE_PRIVATE)
                        val editor = sharedPrefs.edit()

                        editor.putString("USER_ID", usuario.id)
                        editor.putString("USER_NAME", usuario.name)
                        // Shared preferences have no Double type, so the balance is narrowed to
                        // Float here, while the current session still receives the full Double
                        // below.
                        editor.putFloat("USER_BALANCE", usuario.balance.toFloat())
                        editor.putBoolean("IS_LOGGED", true)
                        // apply writes to disk in the background, so the redirect below does not
                        // wait for the save.
                        editor.apply()

                        Toast.makeText(this@LoginActivity, "Bem-vindo!", Toast.LENGTH_SHORT).show()
                        irParaMain(usuario.id, usuario.name, usuario.balance)
                    }
                } else {
                    Toast.makeText(this@LoginActivity, "E-mail ou senha incorretos", Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                Log.e("TASKVIBE", "Erro: ${e.message}")
                Toast.makeText(this@LoginActivity, "Falha na conexão", Toast.LENGTH_SHORT).show()
            }
        }
    }

    fun irParaMain(id: String?, nome: String?, saldo: Double) {
        val intent = Intent(this, MainActivity::class.java).apply {
            putExtra("USER_ID", id)
            putExtra("USER_NAME", nome)
            putExtra("USER_BALANCE", saldo)
        }
        startActivity(intent)
        // Finishing removes the login screen from the back stack, so pressing back from the main
        // screen does not return here.
        finish()
    }
}
