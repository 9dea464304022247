/*
 * Common open base of the app's activities; adds nothing to AppCompatActivity.
 */
package it.dorriza.euleriaapp

import androidx.appcompat.app.AppCompatActivity

open class BaseActivity : AppCompatActivity()
