/*
 * Tests the account flows against the per-test stub server: registering from the login link and
 * then logging in, a login that saves the session and the saved session that skips the form,
 * rejected login and registration, and logout. Each test checks both what the user sees (toasts,
 * finishing screens, started Intents) and the resulting state in SharedPreferences or in
 * servidor.dados.
 */
package com.example.taskvibe

import android.content.DialogInterface
import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class ContaTest : ComServidor() {

    @Test
    fun cadastroPeloLinkDoLogin_eDepoisEntra() {
        val login = abrirLogin()
        clicar(login, R.id.txtRegister)
        // nextStartedActivity hands over the Intent the link started, and that same Intent is used
        // to build RegisterActivity.
        val intent = shadowOf(login).nextStartedActivity
        assertEquals(RegisterActivity::class.java.name, intent.component!!.className)

        val cadastro = Robolectric.buildActivity(RegisterActivity::class.java, intent).setup().get()
        digitar(cadastro.window.decorView, R.id.edtName to "Bruno", R.id.edtEmail to "bruno@taskvibe.example", R.id.edtPassword to "segredo")
        // The stub stores the new user in memory with id max+1 and balance 0.0, and that stored
        // user is what lets the entrar call below succeed.
        assertEquals("Conta criada! Faça login.", toast { clicar(cadastro, R.id.btnRegister) })
        assertTrue(cadastro.isFinishing)

        val main = entrar("bruno@taskvibe.example", "segredo").get()
        assertEquals("Olá, Bruno! 👋", texto(main.window.decorView, R.id.txtWelcome))
    }

    @Test
    fun loginSalvaOUsuario_eOLoginGuardadoPulaOFormulario() {
        val login = abrirLogin()
        // The stub compares e-mails exactly, so this login with surrounding spaces succeeds only
        // because the app trims the input.
        digitar(login.window.decorView, R.id.edtEmail to " ana@taskvibe.example ", R.id.edtPassword to "1234")
        assertEquals("Bem-vindo!", toast { clicar(login, R.id.btnLogin) })
        esperar { login.isFinishing }
        val main = shadowOf(login).nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        // 25.5 is exact both as a double and as a float, so the Intent extra and the saved float
        // both compare equal to it.
        assertEquals(listOf("1", "Ana", 25.5), listOf(main.getStringExtra("USER_ID"), main.getStringExtra("USER_NAME"), main.getDoubleExtra("USER_BALANCE", 0.0)))
        assertEquals(listOf("1", "Ana", 25.5f, true), listOf(prefs().getString("USER_ID", null), prefs().getString("USER_NAME", null), prefs().getFloat("USER_BALANCE", 0f), prefs().getBoolean("IS_LOGGED", false)))

        // 10.1f widened straight to double is 10.100000381469727, so the exact 10.1 expected below
        // means the saved-session path turns the stored float into a double some other way.
        prefs().edit().putFloat("USER_BALANCE", 10.1f).commit()
        val deNovo = abrirLogin()
        // With IS_LOGGED saved, the login screen is already finishing right after setup.
        assertTrue(deNovo.isFinishing)
        val guardado = shadowOf(deNovo).nextStartedActivity
        assertEquals(listOf("Ana", 10.1), listOf(guardado.getStringExtra("USER_NAME"), guardado.getDoubleExtra("USER_BALANCE", 0.0)))
    }

    @Test
    fun loginRecusado() {
        val login = abrirLogin()
        digitar(login.window.decorView, R.id.edtEmail to "ana@taskvibe.example", R.id.edtPassword to "")
        // The empty-field check answers before the wrong-password and connection cases.
        assertEquals("Preencha todos os campos!", toast { clicar(login, R.id.btnLogin) })
        digitar(login.window.decorView, R.id.edtPassword to "errada")
        assertEquals("E-mail ou senha incorretos", toast { clicar(login, R.id.btnLogin) })
        servidor.stop()
        // Once the stub is stopped, the connection is refused, which is the third kind of failure.
        assertEquals("Falha na conexão", toast { clicar(login, R.id.btnLogin) })
        assertFalse(login.isFinishing)
        // No failed attempt wrote any session key.
        assertFalse(prefs().contains("IS_LOGGED"))
    }

    @Test
    fun cadastroRecusado() {
        val cadastro = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        digitar(cadastro.window.decorView, R.id.edtName to "", R.id.edtEmail to "ana@taskvibe.example", R.id.edtPassword to "1234")
        assertEquals("Preencha todos os campos!", toast { clicar(cadastro, R.id.btnRegister) })
        // The test expects the loaded data to hold exactly one user, so the empty-name attempt did
        // not register anyone.
        assertEquals(1, servidor.dados.users.size)
        digitar(cadastro.window.decorView, R.id.edtName to "Outra Ana")
        // Only the name changed; the e-mail still matches the existing user, so the stub answers
        // 409.
        assertEquals("Erro: E-mail já existe.", toast { clicar(cadastro, R.id.btnRegister) })
        servidor.stop()
        assertEquals("Falha ao conectar ao servidor", toast { clicar(cadastro, R.id.btnRegister) })
        assertFalse(cadastro.isFinishing)
        assertEquals(1, servidor.dados.users.size)
    }

    @Test
    fun sairPedeConfirmacao_eLimpaASessao() {
        val main = entrar().get()
        // The lambda clicks imgLogout again on each call, so every call shows and checks a new
        // dialog.
        val dialogo = { abrirDialogo(main, R.id.imgLogout, android.R.id.message, "Deseja encerrar sua sessão?") }
        clicar(dialogo(), DialogInterface.BUTTON_NEGATIVE)
        assertTrue(prefs().getBoolean("IS_LOGGED", false))
        assertFalse(main.isFinishing)

        clicar(dialogo(), DialogInterface.BUTTON_POSITIVE)
        // Confirming clears every saved key, not only IS_LOGGED.
        assertTrue(prefs().all.isEmpty())
        val login = shadowOf(main).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        // Exact equality means no flags other than these two are set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, login.flags)
        assertTrue(main.isFinishing)
    }
}
