package it.dorriza.euleriaapp

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import it.dorriza.euleriaapp.data.LoginSession
import it.dorriza.euleriaapp.data.LoginSessionViewModel
import it.dorriza.euleriaapp.data.LoginSessionViewModelFactory
import kotlinx.coroutines.launch

/**
 * Lets the professional in: stores a professional LoginSession, so that the next start goes straight
 * on, and opens MainActivity with the splash screen's extras. There is no sign-in server.
 */
class LoginActivity : BaseActivity() {
    private val professionalId = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        val lsVM = ViewModelProvider(
            this,
            LoginSessionViewModelFactory((application as GymApplication).database.loginSessionDao())
        )[LoginSessionViewModel::class.java]
        findViewById<Button>(R.id.loginButton).setOnClickListener {
            lifecycleScope.launch {
                lsVM.insertLoginSession(LoginSession(0, true, professionalId))
                startActivity(Intent(this@LoginActivity, MainActivity::class.java).apply {
                    putExtras(intent)
                    putExtra("idProfessional", professionalId)
                })
                finish()
            }
        }
    }
}
