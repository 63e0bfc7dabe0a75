// Stand-in do backend do TaskVibe (o servidor real não está disponível aqui): serve as chamadas de
// TaskVibeApi de verdade, a partir de stubs/data.json e do que o app envia. O estado vive em memória.
// Iniciar: mvn -q test-compile exec:java  (porta 8787, a de api_base_url)
package com.example.taskvibe.stubs

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

class Usuario(val id: String, val name: String, val email: String, val password: String, var balance: Double)
class Tarefa(val id: String, val title: String, val description: String, val link: String, val reward: Double)
class Envio(val user_id: String, val campaign_id: String, val proof_link: String, val status: String)
class Saque(val user_id: String, val amount: Double, val pix_key: String, val status: String, val created_at: String)
class Dados(
    val users: MutableList<Usuario>,
    val tasks: List<Tarefa>,
    val submissions: MutableList<Envio>,
    val withdraws: MutableList<Saque>
)

class BackendStub(val dados: Dados) {
    private val gson = Gson()
    private var server: HttpServer? = null

    fun start(porta: Int = 8787) = apply {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", porta), 0).apply {
            createContext("/") { ex -> ex.use { responder(it) } }
            start()
        }
    }

    fun stop() = server?.stop(0)

    private fun responder(ex: HttpExchange) {
        val query = ex.requestURI.rawQuery.orEmpty().split("&").associate {
            it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
        }
        val corpo = if (ex.requestMethod == "POST") gson.fromJson(ex.requestBody.reader(), JsonObject::class.java) else null
        fun campo(nome: String) = corpo?.get(nome)?.asString.orEmpty()
        fun existe(id: String) = dados.users.any { it.id == id }

        val (status, resposta) = synchronized(dados) {
            when (ex.requestMethod + " " + ex.requestURI.path.trim('/')) {
                "POST register" ->
                    if (dados.users.any { it.email == campo("email") }) 409 to erro("E-mail já existe")
                    else {
                        val id = ((dados.users.maxOfOrNull { it.id.toInt() } ?: 0) + 1).toString()
                        dados.users += Usuario(id, campo("name"), campo("email"), campo("password"), 0.0)
                        201 to mapOf("id" to id)
                    }
                "POST login" -> dados.users.find { it.email == campo("email") && it.password == campo("password") }
                    ?.let { 200 to mapOf("id" to it.id, "name" to it.name, "balance" to it.balance) }
                    ?: (401 to erro("E-mail ou senha incorretos"))
                "GET tasks" -> 200 to dados.tasks
                "POST submit" ->
                    if (!existe(campo("user_id")) || dados.tasks.none { it.id == campo("campaign_id") }) 404 to erro("Usuário ou tarefa não encontrados")
                    else {
                        dados.submissions += Envio(campo("user_id"), campo("campaign_id"), campo("proof_link"), "PENDING")
                        201 to mapOf("status" to "PENDING")
                    }
                "GET user-submissions" -> 200 to dados.submissions.filter { it.user_id == query["user_id"] }
                    .map { mapOf("campaign_id" to it.campaign_id, "status" to it.status) }
                "POST request-withdraw" -> {
                    val valor = campo("amount").toDoubleOrNull()
                    val usuario = dados.users.find { it.id == campo("user_id") }
                    if (usuario == null || valor == null) 400 to erro("Pedido de saque inválido")
                    else {
                        val agora = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"))
                        dados.withdraws += Saque(usuario.id, valor, campo("pix_key"), "PENDING", agora)
                        usuario.balance -= valor
                        201 to mapOf("status" to "PENDING")
                    }
                }
                "GET my-withdraws" -> 200 to dados.withdraws.filter { it.user_id == query["user_id"] }
                else -> 404 to erro("Rota desconhecida")
            }
        }
        val bytes = gson.toJson(resposta).toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    private fun erro(mensagem: String) = mapOf("error" to mensagem)

    companion object {
        fun carregar(arquivo: File = File("stubs/data.json")) =
            BackendStub(Gson().fromJson(arquivo.readText(), Dados::class.java))
    }
}

fun main(args: Array<String>) {
    val porta = args.firstOrNull()?.toInt() ?: 8787
    BackendStub.carregar().start(porta)
    println("Backend do TaskVibe (stand-in) em http://127.0.0.1:$porta/")
}
