/*
 * Tests MainActivity's task list and pull-to-refresh, proof submission in ProofActivity, the PIX
 * withdrawal dialog, the withdrawal history sheet, and the warnings shown when the server is down.
 * Tests seed servidor.dados with Envio and Saque objects to shape what the server will answer, and
 * afterwards read it to check what the app sent. Because answers arrive asynchronously, every
 * check that depends on them first waits, through esperar, on the adapter, a row's text or the
 * type of the latest dialog.
 */
package com.example.taskvibe

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener
import com.example.taskvibe.stubs.Envio
import com.example.taskvibe.stubs.Saque
import com.google.android.material.bottomsheet.BottomSheetDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class TarefasTest : ComServidor() {

    private fun tarefas(main: MainActivity) = main.findViewById<RecyclerView>(R.id.rvTasks)

    @Test
    fun listaMostraSaldoETarefas_eOPuxarRecarrega() {
        val main = entrar().get()
        assertEquals("Olá, Ana! 👋", texto(main.window.decorView, R.id.txtWelcome))
        // The count of 3 comes from the loaded task data.
        esperar { tarefas(main).adapter?.itemCount == 3 }
        // The 25.5 balance from the login appears with two decimals and a dot as the separator.
        assertEquals("R$ 25.50", texto(main.window.decorView, R.id.txtBalance))
        val primeira = linha(tarefas(main), 0)
        assertEquals(listOf("Seguir no Instagram", "Siga o perfil e envie o link do print.", "R$ 1.50", "REALIZAR"),
            listOf(R.id.txtTitle, R.id.txtDescription, R.id.txtReward, R.id.btnAction).map { texto(primeira, it) })

        // The next GET user-submissions for user 1 returns this entry, so task 11 should show as
        // pending after the reload.
        servidor.dados.submissions += Envio("1", "11", "https://print.example/11", "PENDING")
        // o gesto de puxar liga o indicador e chama o listener registrado pela MainActivity
        val refresh = main.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
        val antes = tarefas(main).adapter
        refresh.isRefreshing = true
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(refresh) as OnRefreshListener).onRefresh()
        // The reload installs a new adapter instead of updating the old one, so a change of
        // identity shows that the reload finished.
        esperar { tarefas(main).adapter !== antes }
        assertFalse(refresh.isRefreshing)
        // Position 1 holds task 11, whose button is now the disabled pending label.
        val enviada = linha(tarefas(main), 1).findViewById<Button>(R.id.btnAction)
        assertEquals("PENDENTE", enviada.text.toString())
        assertFalse(enviada.isEnabled)
    }

    @Test
    fun enviarProva_eATarefaFicaPendente() {
        val controle = entrar()
        val main = controle.get()
        esperar { tarefas(main).adapter?.itemCount == 3 }
        linha(tarefas(main), 0).findViewById<View>(R.id.btnAction).performClick()
        val intent = shadowOf(main).nextStartedActivity
        // Pausing MainActivity now makes the resume below go through onResume, which brings the
        // updated list.
        controle.pause()
        val prova = Robolectric.buildActivity(ProofActivity::class.java, intent).setup().get()
        assertEquals("Seguir no Instagram", texto(prova.window.decorView, R.id.txtTaskTitle))

        clicar(prova, R.id.btnOpenLink)
        val link = shadowOf(prova).nextStartedActivity
        // The action and the URL are compared as one pair, and the URL is the task's own link.
        assertEquals(Intent.ACTION_VIEW to "https://instagram.example/taskvibe", link.action to link.dataString)

        digitar(prova.window.decorView, R.id.edtProofLink to "https://print.example/10")
        assertEquals("Enviado com sucesso!", toast { clicar(prova, R.id.btnSubmitProof) })
        assertTrue(prova.isFinishing)
        // single() also checks that exactly one submission was recorded.
        val envio = servidor.dados.submissions.single()
        assertEquals(listOf("1", "10", "https://print.example/10"), listOf(envio.user_id, envio.campaign_id, envio.proof_link))
        controle.resume()
        esperar { linha(tarefas(main), 0).findViewById<Button>(R.id.btnAction).text == "PENDENTE" }
    }

    @Test
    fun provaSemLinkValidoNaoEEnviada_eSemServidorAvisa() {
        // The Intent is built by hand with only the campaign extras, and no session is saved, so
        // the app sends no known user id.
        val intent = Intent().putExtra("CAMPAIGN_ID", "10").putExtra("CAMPAIGN_TITLE", "Seguir no Instagram")
        val prova = Robolectric.buildActivity(ProofActivity::class.java, intent).setup().get()
        val enviar = { clicar(prova, R.id.btnSubmitProof) }
        assertEquals("Por favor, cole o link da prova.", toast { enviar() })
        // A link without a scheme is rejected before any request, while the http link below passes
        // the check.
        digitar(prova.window.decorView, R.id.edtProofLink to "print.example/10")
        assertEquals("Link inválido! Certifique-se de copiar o link completo.", toast { enviar() })
        // sem login salvo, o servidor recusa o envio
        digitar(prova.window.decorView, R.id.edtProofLink to "http://print.example/10")
        // The stub answers 404 when user_id matches no user, and the app shows the same text as
        // when the connection fails.
        assertEquals("Erro ao enviar prova", toast { enviar() })
        assertTrue(servidor.dados.submissions.isEmpty())

        servidor.stop()
        assertEquals("Erro ao enviar prova", toast { enviar() })
        assertFalse(prova.isFinishing)
    }

    @Test
    fun saqueEnviaAChaveEOSaldo_zeraOSaldo_eAvisaQuandoFalha() {
        val main = entrar().get()
        val dialogo = { abrirDialogo(main, R.id.fabWithdraw, androidx.appcompat.R.id.alertTitle, "Solicitar Saque PIX") }
        // Confirming with the key left empty must send nothing, which drop(1).single() below
        // confirms.
        clicar(dialogo(), DialogInterface.BUTTON_POSITIVE)
        // Each call opens a fresh dialog, types the key into its first EditText found depth-first,
        // confirms, and returns the toast.
        val pedir = {
            val comChave = dialogo()
            achar(comChave.window!!.decorView, EditText::class.java)!!.setText("12345678901")
            toast { clicar(comChave, DialogInterface.BUTTON_POSITIVE) }
        }
        assertEquals("Solicitação enviada!", pedir())
        // drop(1) skips the withdrawal already present in the loaded data.
        val saque = servidor.dados.withdraws.drop(1).single()
        // The whole balance of 25.5 is requested.
        assertEquals(listOf("1", "12345678901", 25.5, "PENDING"), listOf(saque.user_id, saque.pix_key, saque.amount, saque.status))
        esperar { texto(main.window.decorView, R.id.txtBalance) == "R$ 0.00" }
        assertEquals(0f, prefs().getFloat("USER_BALANCE", -1f))
        // The stub subtracts the amount from the balance: 25.5 − 25.5 = 0.0. The label, the prefs
        // and the server therefore all agree on zero.
        assertEquals(0.0, servidor.dados.users.single().balance, 0.0)

        // With no users, the stub finds no match and answers 400.
        servidor.dados.users.clear()
        assertEquals("Erro ao solicitar saque", pedir())
        servidor.stop()
        assertEquals("Erro ao solicitar saque", pedir())
    }

    @Test
    fun historicoMostraOsSaquesComChaveMascaradaEStatus() {
        // Seeds a second withdrawal for user 1 with a 5-character key.
        servidor.dados.withdraws += Saque("1", 5.0, "ab@cd", "PENDING", "2026-12-01 09:00")
        val main = entrar().get()
        clicar(main, R.id.btnHistory)
        esperar { ShadowDialog.getLatestDialog() is BottomSheetDialog }
        val lista = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rvHistory)
        // The two items are the loaded withdrawal and the seeded one, in the stub's list order,
        // because the filter keeps that order.
        assertEquals(2, lista.adapter!!.itemCount)
        val campos = listOf(R.id.txtHistoryAmount, R.id.txtHistoryPix, R.id.txtHistoryDate, R.id.txtHistoryStatus)
        val concluido = linha(lista, 0)
        val pendente = linha(lista, 1)
        // The 11-digit key keeps its first 3 and last 3 digits: 12345678901 becomes 123***901. The
        // loaded record is expected to be completed, shown in green.
        assertEquals(listOf("R$ 10.00", "PIX: 123***901", "2026-11-20 14:30", "Concluído"), campos.map { texto(concluido, it) })
        // The short key ab@cd is shown unmasked, and PENDING is shown as Pendente in gray.
        assertEquals(listOf("R$ 5.00", "PIX: ab@cd", "2026-12-01 09:00", "Pendente"), campos.map { texto(pendente, it) })
        assertEquals(Color.parseColor("#2E7D32"), concluido.findViewById<TextView>(R.id.txtHistoryStatus).currentTextColor)
        assertEquals(Color.parseColor("#757575"), pendente.findViewById<TextView>(R.id.txtHistoryStatus).currentTextColor)
    }

    @Test
    fun semServidorListaEHistoricoAvisam() {
        servidor.stop()
        val intent = Intent().putExtra("USER_ID", "1").putExtra("USER_NAME", "Ana").putExtra("USER_BALANCE", 25.5)
        val main = Robolectric.buildActivity(MainActivity::class.java, intent)
        // The server is stopped before setup, so the list load that runs during creation fails,
        // and wrapping setup in toast captures the toast it shows.
        assertEquals("Erro ao atualizar", toast { main.setup() })
        assertEquals("Erro ao carregar histórico", toast { clicar(main.get(), R.id.btnHistory) })
    }
}
