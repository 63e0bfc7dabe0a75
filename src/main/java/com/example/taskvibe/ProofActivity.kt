/*
 * Shows one campaign task, opens its external link, and sends a pasted proof link to the server.
 * onCreate reads the title, link and id from Intent extras. The submit button validates the text
 * before enviarParaAnalise adds the stored user id and posts the three fields through the lazily
 * built api. Success closes the screen; any failure leaves it open with a toast so the user can
 * retry.
 */
package com.example.taskvibe

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class ProofActivity : AppCompatActivity() {

    // Iniciamos o Retrofit para poder falar com o servidor
    private val api: TaskVibeApi by lazy {
        // Built on first use, inside a click handler, so the Activity already has its resources
        // when getString resolves the base URL; Gson converts the request map and the response
        // body to and from JSON.
        Retrofit.Builder()
            .baseUrl(getString(R.string.api_base_url))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(TaskVibeApi::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_proof)

        // 1. Receber os dados da campanha enviados pela Intent
        val title = intent.getStringExtra("CAMPAIGN_TITLE")
        val link = intent.getStringExtra("CAMPAIGN_LINK")
        val campaignId = intent.getStringExtra("CAMPAIGN_ID")

        findViewById<TextView>(R.id.txtTaskTitle).text = title

        // 2. Botão para abrir o link externo
        findViewById<Button>(R.id.btnOpenLink).setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
            startActivity(intent)
        }

        // 3. Botão final: Enviar para o Banco de Dados
        findViewById<Button>(R.id.btnSubmitProof).setOnClickListener {
            val proofLink = findViewById<EditText>(R.id.edtProofLink).text.toString().trim()

            // Validação básica de campo vazio
            if (proofLink.isEmpty()) {
                Toast.makeText(this, "Por favor, cole o link da prova.", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // Validação inteligente (Se não tiver http no início, barramos)
            if (!proofLink.startsWith("http://") && !proofLink.startsWith("https://")) {
                Toast.makeText(this, "Link inválido! Certifique-se de copiar o link completo.", Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }

            enviarParaAnalise(campaignId, proofLink)
        }
    }

    private fun enviarParaAnalise(campaignId: String?, proofLink: String) {
        // 1. Buscamos o cartão de identificação do usuário logado
        val sharedPrefs = getSharedPreferences("TaskVibePrefs", Context.MODE_PRIVATE)
        // Empty string when no user id was stored, and it is sent that way; SplashActivity reads
        // this same USER_ID key from TaskVibePrefs and forwards it to MainActivity.
        val userId = sharedPrefs.getString("USER_ID", "")

        lifecycleScope.launch {
            try {
                // 2. Montamos a "caixa" de dados
                val dados = mapOf(
                    "user_id" to (userId ?: ""),
                    "campaign_id" to (campaignId ?: ""),
                    "proof_link" to proofLink
                )

                // 3. Enviamos a prova para a API
                val response = api.submitProof(dados)

                if (response.isSuccessful) {
                    Toast.makeText(this@ProofActivity, "Enviado com sucesso!", Toast.LENGTH_LONG).show()
                    finish() // Fecha a tela da prova
                } else {
                    Toast.makeText(this@ProofActivity, "Erro ao enviar prova", Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                Toast.makeText(this@ProofActivity, "Erro ao enviar prova", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
