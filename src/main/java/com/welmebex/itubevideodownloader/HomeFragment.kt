/*
 * Turns a typed or pasted video link into a list of downloadable streams, and offers a grid of
 * site tiles that open the matching app or YtubeActivity. startDownload asks Utils.getDownloadType
 * for the link's site, runs that site's fetcher, and its FetchListener callbacks fill the result
 * list or show a toast. Facebook and Instagram can instead request a login; an OK result from
 * LoginAllActivity reruns startDownload on the same field text. The fields mainActivity, binding
 * and notifyViewModel are set by lifecycle callbacks, and the click handlers dereference them with
 * !!, so they depend on onAttach, onCreateView and onViewCreated having run. Each dialog opened
 * from a tile or the how-to button is bracketed by setShowAdData(1) before it opens and
 * setShowAdData(0) when it is dismissed.
 */
package com.welmebex.itubevideodownloader

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ClipDescription.MIMETYPE_TEXT_PLAIN
import android.content.ClipboardManager
import android.content.Context
import android.content.Context.CLIPBOARD_SERVICE
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView.OnItemClickListener
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.ggteam.itubemaster.videosdownloadersapp.R
import com.tortatia.mutils.AdViewListener
import com.tortatia.mutils.AdsManager
import com.tortatia.mutils.NotifyViewModel
import com.tortatia.mutils.Utils
import com.tortatia.mutils.downloads.DailymtVideoFetch
import com.tortatia.mutils.downloads.DownloadType
import com.tortatia.mutils.downloads.FbVideoFetch
import com.tortatia.mutils.downloads.FetchListener
import com.tortatia.mutils.downloads.InstaVideoFetch
import com.tortatia.mutils.downloads.PinterestVideoFetch
import com.tortatia.mutils.downloads.StreamOtherInfo
import com.tortatia.mutils.downloads.TiktokVideoFetch
import com.tortatia.mutils.downloads.TwitterVideoFetch
import com.tortatia.mutils.downloads.VimeoVideoFetch
import com.tortatia.mutils.downloads.YtVideoFetch
import com.welmebex.itubevideodownloader.databinding.FragmentHomeBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@SuppressLint("SetJavaScriptEnabled")
class HomeFragment : Fragment(){

    /**
     * Holds the host only when it is a MainActivity. It stays null before onAttach, after
     * onDetach, or under any other host, and the many !! uses below throw in those states.
     */
    private var mainActivity: MainActivity? =null
    /**
     * Assigned in onCreateView, so reading it before the first view is created throws
     * UninitializedPropertyAccessException. A later view creation replaces it with a new binding.
     */
    lateinit var binding : FragmentHomeBinding
    /**
     * Comes from the activity-scoped ViewModelProvider, so every fragment in the same activity
     * shares this instance. It stays null until onViewCreated, and the grid, how-to and dialog
     * handlers use it with !!.
     */
    private var notifyViewModel: NotifyViewModel? = null

    /**
     * Only a MainActivity host is kept, so fragments hosted elsewhere leave mainActivity null.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is MainActivity) {
            mainActivity = context
        }
    }

    /**
     * Clearing the reference lets late fetch callbacks, which go through
     * mainActivity?.runOnUiThread, become no-ops instead of touching a detached activity.
     */
    override fun onDetach() {
        super.onDetach()
        mainActivity = null
    }

    companion object {
        /**
         * This lives in the companion object, so one value is shared by every HomeFragment for the
         * life of the process. loadDataGridView uses it to skip the very first call and only then
         * flip it to 1.
         */
        private var is_load_data = 0
    }

    /**
     * The launcher is registered in a property initializer because registerForActivityResult must
     * run while the fragment is being created, before it is started. Results are routed to
     * onLoginResult.
     */
    private val requestLoginLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        onLoginResult(result)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentHomeBinding.inflate(inflater)

        // Position i follows the eight-name siteNames order set in loadDataGridView, so i = 2
        // opens the Instagram dialog and i = 0 opens the Youtube one. When is_accept is false the
        // handler returns before this mapping, so tiles in the five-name grid do nothing.
        binding.gridView.onItemClickListener = OnItemClickListener { _, _, i, _ ->
            if(!AdsManager.getInstance().client.data.is_accept){
                return@OnItemClickListener
            }
            when (i) {
                0 -> {
                    // Raising the flag before the dialog pairs with the dismiss listener in
                    // openYtb or openApp, which sets it back to 0.
                    notifyViewModel!!.setShowAdData(1)
                    openYtb()
                }
                1 -> {
                    notifyViewModel!!.setShowAdData(1)
                    openApp("Facebook","com.facebook.katana")
                }
                2 -> {
                    notifyViewModel!!.setShowAdData(1)
                    openApp("Instagram","com.instagram.android")
                }
                3 -> {
                    notifyViewModel!!.setShowAdData(1)
                    openApp("Tiktok","com.zhiliaoapp.musically")
                }
                4 -> {
                    notifyViewModel!!.setShowAdData(1)
                    openApp("Twitter","com.twitter.android")
                }
                5 -> {
                    notifyViewModel!!.setShowAdData(1)
                    openApp("Dailymotion","com.dailymotion.dailymotion")
                }
                6 -> {
                    notifyViewModel!!.setShowAdData(1)
                    openApp("Vimeo","com.vimeo.android.videoapp")
                }
                7 -> {
                    notifyViewModel!!.setShowAdData(1)
                    openApp("Pinterest","com.pinterest")
                }
                else ->{}
            }
        }

        binding.btnDownload.setOnClickListener {
            // Sending IME_ACTION_DONE makes the button go through the same editor listener as the
            // keyboard's Done key, so both clear focus and call startDownload.
            binding.etUrl.onEditorAction(EditorInfo.IME_ACTION_DONE)
        }

        binding.btnPaste.setOnClickListener {
            try {
                // If mainActivity is null, the cast of null to ClipboardManager throws, and the
                // catch below swallows it, so nothing happens.
                val clipboard = mainActivity?.getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                // Only a plain-text clip is read, and only its first item. A link goes into the
                // field only when getDownloadType does not classify it as OTHER, and pasting never
                // starts a download by itself.
                if (clipboard.hasPrimaryClip() && clipboard.primaryClip!!.description.hasMimeType(MIMETYPE_TEXT_PLAIN)) {
                    val url = clipboard.primaryClip!!.getItemAt(0).text.toString()
                    if (Utils.getDownloadType(url) != DownloadType.OTHER) {
                        binding.etUrl.setText(url)
                    } else {
                        Toast.makeText(
                            context,
                            R.string.invalid_url,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        binding.etUrl.imeOptions = EditorInfo.IME_ACTION_DONE
        // The listener returns false, so it never consumes the action and the editor's own default
        // handling still runs after startDownload.
        binding.etUrl.setOnEditorActionListener { _, i, _ ->
            if (i == EditorInfo.IME_ACTION_DONE) {
                binding.etUrl.clearFocus()
                startDownload()
            }
            false
        }
        binding.recycleView.layoutManager = LinearLayoutManager(context)

        binding.btnHowto.setOnClickListener {
            notifyViewModel!!.setShowAdData(1)
            showDownloadTips()
        }

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The animated image fills the banner area until a banner ad arrives. The AdViewListener
        // in loadDataGridView then hides it or collapses it.
        Glide.with(mainActivity!!).load(R.drawable.giphy).into(binding.imgBanner)
        // This runs before notifyViewModel is assigned below, which works because loadDataGridView
        // never touches notifyViewModel.
        loadDataGridView()

        // requireActivity() scopes the model to the host activity rather than to this fragment, so
        // the ad flag survives across fragments.
        notifyViewModel = ViewModelProvider(requireActivity())[NotifyViewModel::class.java]
        notifyViewModel!!.showAdData.observe(viewLifecycleOwner) {
        }
    }

    override fun onResume() {
        super.onResume()
        binding.etUrl.clearFocus()
    }

    /**
     * Shows a confirmation built from msg_browser with "Youtube". OK starts YtubeActivity.
     * AlertDialog dismisses itself after a button press, so the dismiss listener resets the ad
     * flag on OK, back and outside taps alike.
     */
    private fun openYtb(){
        val builder = AlertDialog.Builder(mainActivity!!)
        val msg = String.format(getString(R.string.msg_browser),"Youtube")
        builder.setMessage(msg)
            .setPositiveButton(R.string.ok) { _, _ ->
                startActivity(Intent(context, YtubeActivity::class.java))
            }.setOnDismissListener {
                notifyViewModel!!.setShowAdData(0)
            }.setCancelable(true)
            .create()
        builder.show()
    }

    /**
     * getLaunchIntentForPackage returns null when the package is not installed or has no launcher
     * entry, and that case shows the same cannot_find_app toast as a thrown exception.
     */
    private fun openApp(appName: String, appPackage:String){
        val builder = AlertDialog.Builder(mainActivity!!)
        val msg = String.format(getString(R.string.msg_open_app),appName)
        builder.setMessage(msg)
            .setPositiveButton(R.string.open) { _, _ ->
                try{
                    val open = mainActivity!!.packageManager.getLaunchIntentForPackage(appPackage)
                    if(open!= null){
                        startActivity(open)
                    }else{
                        Toast.makeText(context, String.format(getString(R.string.cannot_find_app), appName),Toast.LENGTH_SHORT).show()
                    }
                }catch (e: Exception){
                    e.printStackTrace()
                    Toast.makeText(context, String.format(getString(R.string.cannot_find_app), appName),Toast.LENGTH_SHORT).show()
                }
            }.setOnDismissListener {
                notifyViewModel!!.setShowAdData(0)
            }.setCancelable(true)
            .create()
        builder.show()
    }

    /**
     * The grid is built only from the second call onward, because the shared is_load_data skips
     * the first call in the process. The isAdded and non-null client checks guard the
     * mainActivity!! and client.data uses below.
     */
    fun loadDataGridView(){
        if(is_load_data == 0){
            is_load_data = 1
            return
        }

        if(AdsManager.getInstance().client!= null && isAdded){
            val siteNames: Array<String>
            // The shorter list leaves out Youtube, Vimeo and Pinterest, which matches the click
            // handler ignoring taps while is_accept is false.
            if(!AdsManager.getInstance().client.data.is_accept){
                 siteNames = arrayOf("Facebook", "Instagram", "Tiktok", "Twitter", "Dailymotion")
            }else{
                siteNames = arrayOf("Youtube","Facebook", "Instagram", "Tiktok", "Twitter", "Dailymotion","Vimeo","Pinterest")
            }

            // A new adapter is created on every call, so rebuilding after is_accept changes swaps
            // the grid contents.
            binding.gridView.adapter = ItemAdater(mainActivity,siteNames)

            // The banner container and the listener are handed to the activity before
            // addMediationBannerAds is called, so the callbacks below can reach this binding.
            mainActivity!!.setBannerView(binding.adsBanner)
            mainActivity!!.setAdListener(object : AdViewListener {
                override fun onAdLoaded() {
                    // INVISIBLE keeps the placeholder's space in the layout, while onNoAds uses
                    // GONE and a height of 0 to give that space back.
                    binding.imgBanner.visibility = View.INVISIBLE
                }

                override fun onAdFailed() {

                }

                override fun onNoAds() {
                    binding.imgBanner.layoutParams.height = 0
                    binding.imgBanner.visibility = View.GONE
                }
            })
            mainActivity!!.addMediationBannerAds()
        }
    }

    /**
     * The field text is classified again for each branch, so one link can call getDownloadType up
     * to eight times. Every site branch does the same things first: it shows the progress bar,
     * drops the previous adapter and hides the result layout, then starts the fetch. A success
     * whose urls_stream is null or empty only hides the progress, leaving the result area hidden.
     */
    private fun startDownload() {
        val url = binding.etUrl.text.toString()

        if(Utils.getDownloadType(url) == DownloadType.FACEBOOK){
            showProgressDownload(true)
            binding.recycleView.adapter = null
            binding.layoutResult.visibility = View.GONE

            FbVideoFetch.getVideo(url, object : FetchListener{
                override fun requireLogin() {
                    // Fetch callbacks may arrive off the main thread, so view updates are posted
                    // through runOnUiThread; once the page has left its activity they are dropped.
                    mainActivity?.runOnUiThread{
                        showProgressDownload(false)
                        // The lowercase type string becomes the "type" extra for LoginAllActivity,
                        // and after an OK result onLoginResult fetches again.
                        showPopupLogin("facebook")
                    }
                }

                override fun onFetchedSuccess(detail: StreamOtherInfo) {
                    mainActivity?.runOnUiThread{
                        showProgressDownload(false)
                        if(detail.urls_stream!=null && detail.urls_stream.size>0){
                            binding.layoutResult.visibility = View.VISIBLE
                            val adapter = ExtractVideosAdater(mainActivity,detail)
                            binding.recycleView.adapter = adapter
                        }
                    }
                }

                override fun onFetchedFail(msg: String) {
                    mainActivity?.runOnUiThread{
                        showProgressDownload(false)
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
                    }
                }
            })
        }else if(Utils.getDownloadType(url) == DownloadType.INSTA){
            showProgressDownload(true)
            binding.recycleView.adapter = null
            binding.layoutResult.visibility = View.GONE

            InstaVideoFetch.getVideo(url, object : FetchListener{
                override fun requireLogin() {
                    mainActivity?.runOnUiThread {
                        showProgressDownload(false)
                        showPopupLogin("instagram")
                    }
                }

                override fun onFetchedSuccess(detail: StreamOtherInfo) {
                    mainActivity?.runOnUiThread{
                        showProgressDownload(false)
                        if(detail.urls_stream!=null && detail.urls_stream.size>0){
                            binding.layoutResult.visibility = View.VISIBLE
                            val adapter = ExtractVideosAdater(mainActivity,detail)
                            binding.recycleView.adapter = adapter
                        }
                    }
                }

                override fun onFetchedFail(msg: String) {
                    mainActivity?.runOnUiThread{
                        showProgressDownload(false)
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
                    }
                }

            })
        }else if(Utils.getDownloadType(url) == DownloadType.TIKTOK){
            // The coroutine is tied to the fragment's lifecycleScope. It first switches to Main
            // because view changes must run on the UI thread, then calls TiktokVideoFetch from the
            // Default dispatcher with the activity as its context.
            lifecycleScope.launch (Dispatchers.Default) {
                withContext(Dispatchers.Main){
                    showProgressDownload(true)
                    binding.recycleView.adapter = null
                    binding.layoutResult.visibility = View.GONE
                }
                if(mainActivity!=null){
                    TiktokVideoFetch.getVideo(mainActivity!!,url, object : FetchListener{
                        override fun requireLogin() {

                        }
                        override fun onFetchedSuccess(detail: StreamOtherInfo) {
                            mainActivity?.runOnUiThread {
                                showProgressDownload(false)
                                if(detail.urls_stream!=null && detail.urls_stream.size>0){
                                    binding.layoutResult.visibility = View.VISIBLE
                                    val adapter = ExtractVideosAdater(mainActivity,detail)
                                    binding.recycleView.adapter = adapter
                                }
                            }
                        }

                        override fun onFetchedFail(msg: String?) {
                            mainActivity?.runOnUiThread {
                                showProgressDownload(false)
                                // Unlike most branches, this failure ignores msg, which is
                                // nullable here, and shows the fixed unknown_error_download text.
                                Toast.makeText(context, R.string.unknown_error_download, Toast.LENGTH_SHORT).show()
                            }
                        }

                    })
                }
            }
        }else if(Utils.getDownloadType(url) == DownloadType.TWITTER) {
            showProgressDownload(true)
            binding.recycleView.adapter = null
            binding.layoutResult.visibility = View.GONE

            TwitterVideoFetch.getVideo(url, object :FetchListener{
                override fun requireLogin() {

                }
                override fun onFetchedSuccess(detail: StreamOtherInfo) {
                    mainActivity?.runOnUiThread {
                        showProgressDownload(false)
                        if(detail.urls_stream!=null && detail.urls_stream.size>0){
                            binding.layoutResult.visibility = View.VISIBLE
                            val adapter = ExtractVideosAdater(mainActivity,detail)
                            binding.recycleView.adapter = adapter
                        }
                    }
                }

                override fun onFetchedFail(msg: String) {
                    mainActivity?.runOnUiThread {
                        showProgressDownload(false)
                        // Twitter failures also replace the fetcher's message with the fixed
                        // unknown_error_download text.
                        Toast.makeText(context, R.string.unknown_error_download, Toast.LENGTH_SHORT).show()
                    }
                }
            })
        }else if(Utils.getDownloadType(url) == DownloadType.DAILYMOTION){
            showProgressDownload(true)
            binding.recycleView.adapter = null
            binding.layoutResult.visibility = View.GONE

            DailymtVideoFetch.getVideo(url, object : FetchListener{
                override fun requireLogin() {

                }
                override fun onFetchedSuccess(detail: StreamOtherInfo) {
                    mainActivity?.runOnUiThread {
                        showProgressDownload(false)
                        if(detail.urls_stream!=null && detail.urls_stream.size>0){
                            binding.layoutResult.visibility = View.VISIBLE
                            val adapter = ExtractVideosAdater(mainActivity,detail)
                            binding.recycleView.adapter = adapter
                        }
                    }
                }

                override fun onFetchedFail(msg: String) {
                    mainActivity?.runOnUiThread {
                        showProgressDownload(false)
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
                    }
                }
            })

        }else if(Utils.getDownloadType(url) == DownloadType.VIMEO){
            showProgressDownload(true)
            binding.recycleView.adapter = null
            binding.layoutResult.visibility = View.GONE

            VimeoVideoFetch.getVideo(url, object : FetchListener{
                override fun requireLogin() {

                }
                override fun onFetchedSuccess(detail: StreamOtherInfo) {
                    mainActivity?.runOnUiThread {
                        showProgressDownload(false)
                        if(detail.urls_stream!=null && detail.urls_stream.size>0){
                            binding.layoutResult.visibility = View.VISIBLE
                            val adapter = ExtractVideosAdater(mainActivity,detail)
                            binding.recycleView.adapter = adapter
                        }
                    }
                }

                override fun onFetchedFail(msg: String) {
                    mainActivity?.runOnUiThread {
                        showProgressDownload(false)
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
                    }
                }

            })
        }else if(Utils.getDownloadType(url) == DownloadType.PINTEREST){
            showProgressDownload(true)
            binding.recycleView.adapter = null
            binding.layoutResult.visibility = View.GONE

            PinterestVideoFetch.getVideo(url, object : FetchListener{
                override fun requireLogin() {

                }

                override fun onFetchedSuccess(detail: StreamOtherInfo) {
                    mainActivity?.runOnUiThread {
                        showProgressDownload(false)
                        if(detail.urls_stream!=null && detail.urls_stream.size>0){
                            binding.layoutResult.visibility = View.VISIBLE
                            val adapter = ExtractVideosAdater(mainActivity,detail)
                            binding.recycleView.adapter = adapter
                        }
                    }
                }

                override fun onFetchedFail(msg: String) {
                    mainActivity?.runOnUiThread {
                        showProgressDownload(false)
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
                    }
                }

            })
        }else if(Utils.getDownloadType(url) == DownloadType.YOUTUBE && AdsManager.getInstance().client != null && AdsManager.getInstance().client.data.is_accept){
            showProgressDownload(true)
            binding.recycleView.adapter = null
            binding.layoutResult.visibility = View.GONE

            YtVideoFetch.getVideo(context,url, object : FetchListener{
                override fun onFetchedSuccess(detail: StreamOtherInfo) {
                    // This success path does not check urls_stream, so the result layout is shown
                    // whenever the activity is still attached.
                    if(mainActivity!=null){
                        mainActivity!!.runOnUiThread {
                            showProgressDownload(false)
                            binding.layoutResult.visibility = View.VISIBLE
                            val adapter = ExtractVideosAdater(mainActivity,detail)
                            binding.recycleView.adapter = adapter
                        }
                    }
                }

                override fun onFetchedFail(msg: String) {
                    mainActivity?.runOnUiThread {
                        showProgressDownload(false)
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
                    }
                }

                override fun requireLogin() {

                }
            })
        }else{
            // This branch covers links classified as OTHER and YouTube links blocked by the
            // is_accept check above.
            Toast.makeText(
                context,
                R.string.invalid_url,
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * The progress bar and the button row swap visibility, so while a fetch runs the paste and
     * download buttons are hidden.
     */
    fun showProgressDownload(show: Boolean){
        if(show){
            binding.progressDownload.visibility = View.VISIBLE
            binding.layoutButton.visibility = View.GONE
        }else{
            binding.progressDownload.visibility = View.GONE
            binding.layoutButton.visibility = View.VISIBLE
        }
    }

    /**
     * Only RESULT_OK restarts the fetch, using whatever text the field holds at that moment. A
     * cancelled login does nothing more, since requireLogin already hid the progress bar.
     */
    private fun onLoginResult(res: ActivityResult){
        if (res.resultCode == Activity.RESULT_OK) {
            startDownload()
        }
    }

    /**
     * Unlike the tile and how-to dialogs, this one never changes the ad flag. It is reached only
     * from the Facebook and Instagram requireLogin callbacks.
     */
    private fun showPopupLogin(type: String){
        val builder = AlertDialog.Builder(mainActivity!!)
        builder.setTitle(R.string.login_title)
        // The message names the site LoginAllActivity signs in to: "facebook", else Instagram.
        val content = String.format(getString(R.string.login_msg),if (type == "facebook") "Facebook" else "Instagram")
        builder.setMessage(content)
        // Launching through requestLoginLauncher, rather than with startActivity, is what routes
        // the login result back into onLoginResult.
        builder.setPositiveButton("Login") { dialog, which ->
            val intent = Intent(context,LoginAllActivity::class.java)
            intent.putExtra("type",type)
            requestLoginLauncher.launch(intent)
            dialog.dismiss()
        }
        builder.setNeutralButton("CANCEL") { dialog, which ->
            dialog.dismiss()
        }

        builder.setCancelable(true)
        builder.create()
        builder.show()
    }

    /**
     * The dismiss listener sets the ad flag back to 0, undoing the setShowAdData(1) made by the
     * btnHowto handler before it calls this method.
     */
    private fun showDownloadTips(){
        val builder = AlertDialog.Builder(mainActivity!!)
        // The how-to layout is inflated with a null parent and handed to the dialog as its whole
        // content view.
        builder.setView(layoutInflater.inflate(R.layout.layout_howtouse,null,false))
            .setPositiveButton("Got it", DialogInterface.OnClickListener { dialog, which ->
                dialog.dismiss()
            })
            .setOnDismissListener {
                notifyViewModel!!.setShowAdData(0)
            }
            .setCancelable(true)
            .create()
        builder.show()
    }
}
