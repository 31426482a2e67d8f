/*
 * Lets the user buy premium, earn ad-free downloads by watching a rewarded ad, and link a Google
 * account through Firebase. onCreate sets the initial button state from the premium flag and the
 * stored "luot" count, then the NotifyViewModel downloads observer keeps the buttons in step. A
 * rewarded ad writes the new count both to preferences and to the view model, so the observer
 * redraws the buttons. Google sign-in passes its result through the launcher to
 * firebaseAuthWithGoogleAccount, which fills firebaseUser and stores "email_gg". A successful
 * purchase later writes that same key.
 */
package com.welmebex.itubevideodownloader

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.ViewModelProvider
import androidx.preference.PreferenceManager
import com.ggteam.itubemaster.videosdownloadersapp.R
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.GoogleAuthProvider
import com.tortatia.mutils.AdOverlayActivity
import com.tortatia.mutils.AdRewardListener
import com.tortatia.mutils.AdsManager
import com.tortatia.mutils.ApiManager
import com.tortatia.mutils.NotifyViewModel
import com.tortatia.mutils.PurchaseListener
import com.tortatia.mutils.PurchaseUtils
import com.welmebex.itubevideodownloader.databinding.ActivityPurchaseBinding

class PurchaseActivity : AdOverlayActivity() {

    private lateinit var binding: ActivityPurchaseBinding
    /**
     * Carries the downloads LiveData that onCreate observes. showAdFreeDialog pushes the earned
     * count into it.
     */
    var notifyViewModel: NotifyViewModel? = null

    private var firebaseAuth: FirebaseAuth? = null
    /**
     * Stays null until a Firebase sign-in succeeds in this activity instance. The logout button
     * does not reset it.
     */
    var firebaseUser: FirebaseUser? = null
    private var googleSignInClient: GoogleSignInClient? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPurchaseBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The ID token request is required because firebaseAuthWithGoogleAccount builds the
        // Firebase credential from account.idToken.
        googleSignInClient = GoogleSignIn.getClient(
            this,
            GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build()
        )
        firebaseAuth = FirebaseAuth.getInstance()

        notifyViewModel = ViewModelProvider(this)[NotifyViewModel::class.java]
        val mPrefs = getSharedPreferences(AdsManager.PREFERENCE_NAME, Context.MODE_PRIVATE)
        // remaining ad-free downloads earned from rewarded ads
        val count = mPrefs.getInt("luot", -1)


        binding.toolbar.setNavigationIcon(R.drawable.ic_back_color)
        binding.toolbar.title = resources.getString(R.string.purchase)
        setSupportActionBar(binding.toolbar)

        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }

        binding.btnCount.text = resources.getString(R.string.number_download, 0).format()
        // Premium users see neither the counter nor the reward button, whatever the stored count
        // is.
        if (AdsManager.getInstance().client.data.is_premium) {
            binding.btnCount.visibility = View.GONE
            binding.btnReward.visibility = View.GONE
        } else {
            if (count > 0) {
                binding.btnCount.text =
                    resources.getString(R.string.number_download, count).format()
                binding.btnReward.visibility = View.GONE
            } else {
                binding.btnReward.text = resources.getString(R.string.get_more_ad_free_download)
                binding.btnReward.visibility = View.VISIBLE


            }

        }



        // The observer can override the state chosen above whenever downloads emits. For example,
        // setDownloads(2) hides the reward button and shows 2, while null or 0 shows it again.
        notifyViewModel?.downloads?.observe(this) { downloads: Int? ->
            if (downloads == null || downloads < 1) {
                binding.btnReward.text = resources.getString(R.string.get_more_ad_free_download)
                binding.btnReward.visibility = View.VISIBLE

            } else {
                binding.btnReward.visibility = View.GONE
            }
            binding.btnCount.text = resources.getString(R.string.number_download, downloads).format()
        }


        binding.btnReward.setOnClickListener { showAdFreeDialog() }

        binding.btnSignin.setOnClickListener {
            // The launcher is created in a property initializer, so it is registered at
            // construction, before the activity starts, as registerForActivityResult requires.
            launcher.launch(googleSignInClient?.signInIntent)
        }

        binding.btnLogout.setOnClickListener {
            // Only the Google client is signed out. Firebase stays signed in and firebaseUser
            // keeps its value, so a later purchase still stores that email.
            googleSignInClient?.signOut()?.addOnCompleteListener {
                this.runOnUiThread {
                    binding.rlLogin.visibility = View.INVISIBLE
                    binding.btnSignin.visibility = View.VISIBLE
                }
            }
        }

        binding.btnPurchase.setOnClickListener {

            PurchaseUtils.getSharedInstance()?.purchasePremium(this, object :
                PurchaseListener {
                override fun purchaseFailed(errString: String?) {
                    Toast.makeText(this@PurchaseActivity, R.string.message_purchased_failed, Toast.LENGTH_SHORT).show()
                }

                override fun purchaseSuccess(successString: String?) {
                    Toast.makeText(this@PurchaseActivity, R.string.restart_take_effect, Toast.LENGTH_SHORT).show()

                    // Unlocking premium also turns on the higher-resolutions preference. The toast
                    // asks for a restart for this to take effect.
                    PreferenceManager.getDefaultSharedPreferences(this@PurchaseActivity).edit()
                        .putBoolean(getString(R.string.show_higher_resolutions_key), true).apply()
                    // The signed-in email is stored next to the purchase. Without a Google sign-in
                    // in this activity the email saved by an earlier one stays.
                    mPrefs.edit()
                        .putString("email_gg", firebaseUser?.email ?: mPrefs.getString("email_gg", null)).apply()
                    ApiManager.getSharedInstance().purchase(this@PurchaseActivity, "premium")
                }

                override fun purchaseCancel(cancelString: String?) {
                    Toast.makeText(
                        this@PurchaseActivity,
                        R.string.message_purchased_canceled,
                        Toast.LENGTH_SHORT
                    )
                        .show()
                }
            })



        }

        binding.btnRestore.setOnClickListener { showDialogRestore(false) }
    }

    private val launcher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val task = GoogleSignIn.getSignedInAccountFromIntent(result.data)
            try {
                val account = task.getResult(ApiException::class.java)
                firebaseAuthWithGoogleAccount(account)
            } catch (e: Exception) {
                e.printStackTrace()
                Toast.makeText(this, "An error occurred, please try again later", Toast.LENGTH_SHORT)
                    .show()
            }
        }



    private fun firebaseAuthWithGoogleAccount(account: GoogleSignInAccount) {
        val mPrefs = getSharedPreferences(AdsManager.PREFERENCE_NAME, Context.MODE_PRIVATE)
        // Only the ID token is passed; the access token argument is null.
        val credential = GoogleAuthProvider.getCredential(account.idToken, null)
        // The email is saved and the login row is shown only on success. On failure the row stays
        // as it was and only a debug line is logged.
        firebaseAuth?.signInWithCredential(credential)?.addOnSuccessListener { authResult ->
            firebaseUser = authResult.user
            Log.d("purchase_dbg", "email.text:${firebaseUser?.email}")
            mPrefs.edit()
                .putString("email_gg", firebaseUser?.email).apply()

            this@PurchaseActivity.runOnUiThread {
                binding.rlLogin.visibility = View.VISIBLE
                binding.email.text = firebaseUser?.email
                binding.btnSignin.visibility = View.GONE
            }
        }?.addOnFailureListener {
            Log.d("purchase_dbg", "loggin failed")
        }
    }

    /**
     * Shows a dialog that cannot be cancelled, so it closes only through its cancel or watch
     * button. Watching a rewarded ad to the end grants ad-free downloads.
     */
    private fun showAdFreeDialog() {
        val mPrefs = getSharedPreferences(AdsManager.PREFERENCE_NAME, Context.MODE_PRIVATE)
        val builder = MaterialAlertDialogBuilder(this)

        val view = layoutInflater.inflate(R.layout.layout_reward_video, null)
        builder.setView(view)
            .setTitle("Get downloads")
            .setCancelable(false)
        val dialog = builder.create()
        val btnReward = view.findViewById<Button>(R.id.btn_watch_ads)
        view.findViewById<Button>(R.id.btn_cancel).setOnClickListener { dialog.dismiss() }
        btnReward.setOnClickListener {
            // The dialog is closed before the ad opens, so it is not left behind the ad.
            dialog.dismiss()
            AdsManager.getInstance()
                .showRewardVideoAds(this, object : AdRewardListener {
                    override fun onRewarded() {
                        runOnUiThread {
                            Toast.makeText(
                                view.context,
                                resources.getString(R.string.number_download, 2).format(),
                                Toast.LENGTH_SHORT
                            )
                                .show()
                            // The count is overwritten, not added to. With 1 download left, a
                            // reward leaves 2, not 3.
                            val number = 2
                            mPrefs.edit().putInt("luot", number).apply()
                            // Updating the view model makes the onCreate observer hide the reward
                            // button and show the new count.
                            notifyViewModel?.setDownloads(number)

                        }
                    }

                    override fun onAdNotAvailable() {
                        Toast.makeText(view.context, "Try again later", Toast.LENGTH_SHORT).show()
                    }
                })
        }
        dialog.show()
    }

    /**
     * Answers true for this screen when the base class asks whether to show open ads.
     */
    override fun isShowOpenAds(): Boolean {
        return true
    }

    /**
     * Up goes back. Returning true for every item marks all menu selections as handled.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return true
    }
}
