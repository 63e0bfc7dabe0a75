/*
 * Abstract Robolectric base for the app tests. Before each test it loads and starts a fresh
 * BackendStub, and after the test it stops it, so every test talks to its own in-memory server.
 * The helpers drive activities and dialogs as a user would. Anything that waits on a network
 * answer goes through esperar, which alternately drains the main Looper and sleeps until a
 * condition holds. toast and linha build on esperar, and entrar chains abrirLogin, typing, the
 * click and a wait for the login to finish before it builds MainActivity from the Intent that
 * login started.
 */
package com.example.taskvibe

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.example.taskvibe.stubs.BackendStub
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Liga o servidor de stubs/ na porta de api_base_url e espera as respostas como o usuário esperaria. */
@RunWith(RobolectricTestRunner::class)
abstract class ComServidor {
    /**
     * Reassigned in ligar before every test. Subclasses read servidor.dados to seed or inspect
     * server state, and call stop() to make later requests fail.
     */
    lateinit var servidor: BackendStub

    /**
     * Reloading from the file each time keeps one test's writes from leaking into the next test.
     * start binds the default port 8787.
     */
    @Before fun ligar() { servidor = BackendStub.carregar().start() }
    @After fun desligar() { servidor.stop() }

    fun prefs() = RuntimeEnvironment.getApplication().getSharedPreferences("TaskVibePrefs", Context.MODE_PRIVATE)

    /**
     * Polls for up to 10 s. The condition is checked first, so a condition that already holds
     * returns at once. Each miss runs the tasks queued on the main Looper and then sleeps 20 ms so
     * background threads can progress. Past the deadline, check throws IllegalStateException.
     */
    fun esperar(condicao: () -> Boolean) {
        val limite = System.currentTimeMillis() + 10_000
        while (!condicao()) {
            check(System.currentTimeMillis() < limite) { "a resposta não chegou" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** O texto do primeiro toast mostrado depois de [acao]. */
    fun toast(acao: () -> Unit): String {
        // Clearing first stops a toast from an earlier action from ending the wait at once. The
        // wait stops as soon as any toast is recorded, and that text is returned.
        ShadowToast.reset()
        acao()
        esperar { ShadowToast.getTextOfLatestToast() != null }
        return ShadowToast.getTextOfLatestToast()
    }

    /** Clica em [id], que abre um AlertDialog, e confere o texto que ele mostra em [campo]. */
    fun abrirDialogo(tela: Activity, id: Int, campo: Int, esperado: String): AlertDialog {
        clicar(tela, id)
        // A ClassCastException here means the latest dialog shown was not an AlertDialog.
        val dialogo = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(esperado, texto(dialogo.window!!.decorView, campo))
        return dialogo
    }

    fun clicar(dialogo: AlertDialog, botao: Int) {
        dialogo.getButton(botao).performClick()
        // Runs the main-Looper work queued by the click before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun clicar(tela: Activity, id: Int) = tela.findViewById<View>(id).performClick()

    fun texto(tela: View, id: Int) = tela.findViewById<TextView>(id).text.toString()

    fun digitar(tela: View, vararg campos: Pair<Int, String>) =
        campos.forEach { (id, texto) -> tela.findViewById<EditText>(id).setText(texto) }

    /**
     * Depth-first search that checks the root before its children. It returns the first match in
     * child order, or null when nothing matches.
     */
    fun <T : View> achar(raiz: View, classe: Class<T>): T? = when {
        classe.isInstance(raiz) -> classe.cast(raiz)
        raiz is ViewGroup -> (0 until raiz.childCount).firstNotNullOfOrNull { achar(raiz.getChildAt(it), classe) }
        else -> null
    }

    fun linha(lista: RecyclerView, posicao: Int): View {
        // The row exists only once the adapter is set and the list has laid out that position, so
        // a position past the item count ends in the 10 s timeout.
        esperar { lista.findViewHolderForAdapterPosition(posicao) != null }
        return lista.findViewHolderForAdapterPosition(posicao)!!.itemView
    }

    fun abrirLogin() = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

    /** Entra pela LoginActivity e abre a MainActivity com o Intent que o login monta. */
    fun entrar(email: String = "ana@taskvibe.example", senha: String = "1234"): ActivityController<MainActivity> {
        val login = abrirLogin()
        digitar(login.window.decorView, R.id.edtEmail to email, R.id.edtPassword to senha)
        clicar(login, R.id.btnLogin)
        // Login finishes only after a successful answer, and the Intent it started carries the
        // user extras that MainActivity is built with.
        esperar { login.isFinishing }
        return Robolectric.buildActivity(MainActivity::class.java, shadowOf(login).nextStartedActivity).setup()
    }
}
