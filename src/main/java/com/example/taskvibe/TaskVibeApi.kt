package com.example.taskvibe

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Methods returning a body directly throw on non-2xx replies; Response-returning ones hand
 * failures back, so callers must check isSuccessful.
 */
interface TaskVibeApi {

    // BUSCA TODAS AS MISSÕES DISPONÍVEIS
    @GET("tasks")
    suspend fun getTasks(): List<Task>

    // AUTENTICAÇÃO DE USUÁRIO (LOGIN)
    @POST("login")
    suspend fun loginUser(@Body data: Map<String, String>): Response<UserData>

    // CADASTRO DE NOVO USUÁRIO
    @POST("register")
    suspend fun registerUser(@Body data: Map<String, String>): Response<Unit>

    // ENVIO DE PROVA DE TAREFA (POST)
    @POST("submit")
    suspend fun submitProof(@Body data: Map<String, String>): Response<Unit>

    // BUSCAR STATUS DAS SUBMISSÕES DO USUÁRIO (GET)
    @GET("user-submissions")
    suspend fun getUserSubmissions(@Query("user_id") userId: String): List<UserSubmissionStatus>

    // ENVIAR SOLICITAÇÃO DE SAQUE
    @POST("request-withdraw")
    suspend fun submitWithdraw(@Body data: Map<String, String>): Response<Unit>

    // BUSCAR HISTÓRICO DE SAQUES
    @GET("my-withdraws")
    suspend fun getMyWithdraws(@Query("user_id") userId: String): List<WithdrawRecord>
}
