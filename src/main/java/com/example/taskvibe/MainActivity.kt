/*
 * Shows the signed-in user's task list, their balance and a PIX withdrawal flow, working from the
 * user data passed in the launching Intent. Task data is loaded on every resume and on
 * pull-to-refresh. That load fetches campaigns and the user's submissions, then rebuilds the list
 * adapter so tasks already sent are marked. The withdraw dialog feeds enviarSolicitacaoSaque,
 * which zeroes the balance on success and reloads. userId and userBalance are the shared state
 * read by every request and by the balance label.
 */
package com.example.taskvibe

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import kotlinx.coroutines.launch
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class MainActivity : AppCompatActivity() {

    private lateinit var rvTasks: RecyclerView
    private lateinit var txtBalance: TextView
    private lateinit var adapter: TaskAdapter
    private lateinit var swipeRefresh: SwipeRefreshLayout
    private lateinit var imgLogout: ImageView

    /**
     * Stays null if the launching Intent had no USER_ID extra, and every request then sends an
     * empty string as the id.
     */
    private var userId: String? = null
    private var userName: String? = null
    /**
     * Comes only from the Intent extra and is changed here only by a successful withdrawal; it is
     * never refreshed from the server.
     */
    private var userBalance: Double = 0.0

    /**
     * Built once, on the first request, with its base URL read from a string resource and Gson
     * converting the JSON bodies.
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
        setContentView(R.layout.activity_main)

        // Captura dos dados do usuário
        userId = intent.getStringExtra("USER_ID")
        userName = intent.getStringExtra("USER_NAME")
        // Falls back to 0.0 when the extra is absent, so the label then shows a zero balance.
        userBalance = intent.getDoubleExtra("USER_BALANCE", 0.0)

// --- CONFIGURAÇÃO DE COMPONENTES DA INTERFACE ---
        rvTasks = findViewById(R.id.rvTasks)
        txtBalance = findViewById(R.id.txtBalance)
        imgLogout = findViewById(R.id.imgLogout)
        swipeRefresh = findViewById(R.id.swipeRefresh)
        val btnHistory = findViewById<ImageView>(R.id.btnHistory)

// --- EVENTOS DE CLIQUE ---
        btnHistory.setOnClickListener { mostrarHistoricoSaques() }

// --- CONFIGURAÇÃO DO LAYOUT ---
        rvTasks.layoutManager = LinearLayoutManager(this)

// --- CHAMADAS DE CONFIGURAÇÃO ---
        configurarEstiloPremium()

// --- FUNCIONALIDADE DE SWIPE REFRESH ---
// Define a cor da bolinha de carregar
        swipeRefresh.setColorSchemeResources(android.R.color.holo_green_dark)

// Define o que acontece quando o usuário puxa a lista para baixo
        swipeRefresh.setOnRefreshListener {
            // The same loader also runs in onResume, and its finally block stops this spinner
            // whether the load succeeds or fails.
            carregarDadosComStatus()
        }

        imgLogout.setOnClickListener { mostrarDialogoLogout() }

        val fabWithdraw = findViewById<ExtendedFloatingActionButton>(R.id.fabWithdraw)
        fabWithdraw.setOnClickListener {
            mostrarDialogoSaque()
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloading here means returning from ProofActivity shows the task just submitted as sent.
        carregarDadosComStatus()
    }

    private fun configurarEstiloPremium() {
        supportActionBar?.hide() // Esconde a barra padrão

        try {
            val txtWelcome = findViewById<TextView>(R.id.txtWelcome)
            // When no USER_NAME extra was passed, the greeting uses the generic name instead.
            txtWelcome.text = "Olá, ${userName ?: "Usuário"}! 👋"
        } catch (e: Exception) {
            // Se o ID txtWelcome não existir, apenas registra um aviso
            Log.e("TASKVIBE", "Aviso: txtWelcome não encontrado.")
        }
    }

    private fun mostrarDialogoLogout() {
        AlertDialog.Builder(this)
            .setTitle("Sair")
            .setMessage("Deseja encerrar sua sessão?")
            .setPositiveButton("Sair") { _, _ ->
                val sharedPrefs = getSharedPreferences("TaskVibePrefs", MODE_PRIVATE)
                // clear() wipes every key in this preferences file, including the saved balance
                // written after a withdrawal.
                sharedPrefs.edit().clear().apply()
                val intent = Intent(this, LoginActivity::class.java)
                // Clearing the task removes this screen from the back stack, so Back from the
                // login screen cannot return to it.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent)
                finish()
            }
            .setNegativeButton("Cancelar", null)
            .show()
    }

    private fun carregarDadosComStatus() {
        // The two requests run one after the other in a scope cancelled with the activity, and a
        // failure in either skips the whole UI update.
        lifecycleScope.launch {
            try {
                // Busca as missões
                val listaMissoes = api.getTasks()

                // Busca os IDs enviados pelo usuário
                val listaEnviados = api.getUserSubmissions(userId ?: "")

                // Mapeia IDs enviados
                val idsEnviados = listaEnviados.map { it.campaign_id }

                // A new adapter replaces the old one on each load, and tapping a task opens
                // ProofActivity with that campaign's id, title and link.
                adapter = TaskAdapter(listaMissoes, idsEnviados) { task ->
                    val intent = Intent(this@MainActivity, ProofActivity::class.java)
                    intent.putExtra("CAMPAIGN_ID", task.id)
                    intent.putExtra("CAMPAIGN_TITLE", task.title)
                    intent.putExtra("CAMPAIGN_LINK", task.link)
                    startActivity(intent)
                }
                rvTasks.adapter = adapter

                // Atualiza o saldo
                txtBalance.text = String.format("R$ %.2f", userBalance)

            } catch (e: Exception) {
                Log.e("TASKVIBE", "Erro ao carregar dados: ${e.message}")
                Toast.makeText(this@MainActivity, "Erro ao atualizar", Toast.LENGTH_SHORT).show()
            } finally {
                // DESLIGA O CARREGAMENTO AQUI (Funciona tanto no sucesso quanto no erro)
                swipeRefresh.isRefreshing = false
            }
        }
    }

    private fun mostrarHistoricoSaques() {
        lifecycleScope.launch {
            try {
                // The bottom sheet is built only after this request returns, so a failed fetch
                // shows just the toast and no empty sheet.
                val historico = api.getMyWithdraws(userId ?: "")

                val dialog = BottomSheetDialog(this@MainActivity)
                val view = layoutInflater.inflate(R.layout.dialog_history, null)

                val rvHistory = view.findViewById<RecyclerView>(R.id.rvHistory)
                rvHistory.layoutManager = LinearLayoutManager(this@MainActivity)

                // HistoryAdapter receives the list exactly as the API returned it, with no sorting
                // or filtering here.
                rvHistory.adapter = HistoryAdapter(historico)

                dialog.setContentView(view)
                dialog.show()

            } catch (e: Exception) {
                Log.e("TASKVIBE", "Erro no histórico: ${e.message}")
                Toast.makeText(this@MainActivity, "Erro ao carregar histórico", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun mostrarDialogoSaque() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Solicitar Saque PIX")

        val input = EditText(this)
        input.hint = "Digite sua chave PIX"
        builder.setView(input)

        builder.setPositiveButton("Solicitar") { _, _ ->
            val chave = input.text.toString()
            // An empty key closes the dialog without sending anything and without a message, while
            // a key of only spaces still passes this check.
            if (chave.isNotEmpty()) {
                enviarSolicitacaoSaque(chave)
            }
        }
        builder.setNegativeButton("Cancelar", null)
        builder.show()
    }

    private fun enviarSolicitacaoSaque(chave: String) {
        lifecycleScope.launch {
            try {
                // Criando o mapa com os dados
                val dadosSaque = mapOf(
                    "user_id" to (userId ?: ""),
                    "pix_key" to chave,
                    "amount" to userBalance.toString()
                )

                // amount always carries the whole current balance as text, so 15.0 is sent as
                // "15.0"; no partial withdrawal is possible from this screen.
                val response = api.submitWithdraw(dadosSaque)

                if (response.isSuccessful) {
                    // O saque leva todo o saldo; a API não devolve o saldo novo, então ele zera aqui e no login salvo
                    userBalance = 0.0
                    getSharedPreferences("TaskVibePrefs", MODE_PRIVATE).edit().putFloat("USER_BALANCE", 0f).apply()
                    Toast.makeText(this@MainActivity, "Solicitação enviada!", Toast.LENGTH_LONG).show()
                    // Reloading redraws the balance label, which now reads 0.00 after the reset
                    // above.
                    carregarDadosComStatus()
                } else {
                    // A non-success HTTP status leaves userBalance and the saved preferences
                    // unchanged.
                    Toast.makeText(this@MainActivity, "Erro ao solicitar saque", Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                Log.e("TASKVIBE", "Erro no saque: ${e.message}")
                Toast.makeText(this@MainActivity, "Erro ao solicitar saque", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
