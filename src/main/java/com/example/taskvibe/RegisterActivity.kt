/*
 * Collects name, email and password, and when all three are non-empty posts them to the server as
 * a registration through a lazily built Retrofit api. The request runs in a lifecycleScope
 * coroutine, so it is tied to this screen's lifetime. Success closes the screen, while a rejected
 * response or a thrown exception leaves it open with a toast.
 */
package com.example.taskvibe

import android.util.Log
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class RegisterActivity : AppCompatActivity() {

    // Criamos o cliente Retrofit para falar com o servidor
    private val api: TaskVibeApi by lazy {
        Retrofit.Builder()
            .baseUrl(getString(R.string.api_base_url))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(TaskVibeApi::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_register)

        // Ajuste de padding para as barras de sistema
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // Padding the root view by the system bar insets keeps content out from under the
            // status and navigation bars that enableEdgeToEdge lets the layout draw behind.
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        // Capturando os campos da tela
        val edtName = findViewById<EditText>(R.id.edtName)
        val edtEmail = findViewById<EditText>(R.id.edtEmail)
        val edtPassword = findViewById<EditText>(R.id.edtPassword)
        val btnRegister = findViewById<Button>(R.id.btnRegister)

        btnRegister.setOnClickListener {
            val name = edtName.text.toString()
            val email = edtEmail.text.toString()
            val password = edtPassword.text.toString()

            // The fields are not trimmed, so a value of only spaces counts as filled and is sent
            // as typed.
            if (name.isNotEmpty() && email.isNotEmpty() && password.isNotEmpty()) {
                cadastrarUsuario(name, email, password)
            } else {
                Toast.makeText(this, "Preencha todos os campos!", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun cadastrarUsuario(name: String, email: String, password: String) {
        lifecycleScope.launch {
            try {
                val dados = mapOf("name" to name, "email" to email, "password" to password)
                val response = api.registerUser(dados)

                // Any status outside the 2xx range takes the else branch, whatever the server's
                // reason was.
                if (response.isSuccessful) {
                    Toast.makeText(this@RegisterActivity, "Conta criada! Faça login.", Toast.LENGTH_LONG).show()
                    finish() // Fecha a tela de cadastro
                } else {
                    Toast.makeText(this@RegisterActivity, "Erro: E-mail já existe.", Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                // Connection and conversion failures arrive here as exceptions rather than as a
                // response, and only this path writes to the log.
                Log.e("TASKVIBE", "Erro de conexão: ${e.message}")
                Toast.makeText(this@RegisterActivity, "Falha ao conectar ao servidor", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
