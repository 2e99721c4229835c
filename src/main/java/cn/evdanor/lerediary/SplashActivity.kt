/*
 * Shows a privacy consent dialog on first launch and opens MainActivity once consent is stored. If
 * consent was already stored, it goes to MainActivity after 2000 ms. Accepting saves the flag and
 * navigates at once. Declining opens the home screen and ends the process. Navigation is always
 * posted on one shared handler: onStop drops anything pending, and onRestart posts it again when
 * the flag is set, so MainActivity opens only while this screen is visible.
 */
package cn.evdanor.lerediary

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.meta.library.WebActivity
import com.meta.library.ui.SimpleDialog
import com.meta.library.utils.SpUtil
import com.meta.library.utils.StatusBarUtil

class SplashActivity: AppCompatActivity() {

    /**
     * Holds the pending navigation runnable; onStop removes every callback and message on it at
     * once, so nothing else should be posted here.
     */
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        StatusBarUtil.transparencyBar(this)
        StatusBarUtil.StatusBarLightMode(this)

        showPrivacyDialog()
    }

    /**
     * 展示隐私弹窗
     */
    private fun showPrivacyDialog(){
        val isShowAgreePrivacy = SpUtil.getBoolean(SpUtil.KEY_SHOW_AGREE_PRIVACY, false)
        Log.d("流浪物语","是否已经展示过隐私弹窗："+isShowAgreePrivacy)
        if (isShowAgreePrivacy){
            // Returning users see the splash for 2000 ms, and no dialog is built.
            goMainPage(2000)
        }else{
            SimpleDialog.newInstance().setLayoutId(R.layout.dialog_privacy)
                .setAutoDismiss(true)
                .setClickOutsideDismiss(false)
                .setClickBackDismiss(false)
                .putClickListener(R.id.btn_dialog_ok, View.OnClickListener {
                    // Saved before navigating, so the next launch and onRestart both skip the
                    // dialog.
                    SpUtil.saveBoolean(SpUtil.KEY_SHOW_AGREE_PRIVACY, true)
                    goMainPage()
                })
                .putClickListener(R.id.btn_dialog_cancel, View.OnClickListener {
                    //退出后返回桌面
                    val intent = Intent(Intent.ACTION_MAIN)
                    intent.addCategory(Intent.CATEGORY_HOME)
                    startActivity(intent)
                    // The home intent is started first, so the process ends with the launcher in
                    // front rather than with a blank task.
                    System.exit(0)
                })
                .setOnDialogLifeListener(object : SimpleDialog.OnDialogLifeListener {
                    override fun onLayout(contentView: View) {
                        // Spans can only be attached once the dialog's content view exists, so the
                        // text is built in this layout callback.
                        initTextView(contentView)
                    }
                })
                .show(this)
        }
    }

    /**
    * 前往首页
    * */
    private fun goMainPage(delayTime:Long = 0){
        // Even with the default delay of 0 the start is posted rather than run inline, so onStop
        // can still cancel it. finish() drops the splash from the back stack, and the fade applies
        // to that transition.
        handler.postDelayed({
            startActivity(Intent(this@SplashActivity, MainActivity::class.java))
            finish()
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }, delayTime)
    }

    override fun onStop() {
        super.onStop()
        // Leaving during the delay holds the main page until the user is back.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onRestart() {
        super.onRestart()
        // Re-posts the navigation that onStop cancelled; without the saved flag nothing is posted
        // here.
        if (SpUtil.getBoolean(SpUtil.KEY_SHOW_AGREE_PRIVACY, false)) goMainPage(2000)
    }

    /**
    *
    * 初始化文字，设置富文本
    * */
    private fun initTextView(contentView: View){
        val privacyText = getString(R.string.privacy_text)
        val spannedStr = SpannableStringBuilder(privacyText)

        // 设置第一处富文本的点击事件
        val userAgreeSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                Log.d("流浪物语","点击了用户协议");
                val intent = Intent(this@SplashActivity, WebActivity::class.java)
                intent.putExtra("url",getString(R.string.user_agreement_url))
                intent.putExtra("title",getString(R.string.user_agreement))
                startActivity(intent)
            }
            //设置文本的颜色
            override fun updateDrawState(ds: TextPaint) {
                // 去掉下划线
                ds.color = resources.getColor(R.color.color_privacy_click_text)
            }
        }
        // Covers the first 《 through the first 》 inclusive, since the end index is exclusive. For
        // "a《X》b《Y》" this is [1,4). privacy_text must contain both brackets, or the -1 index makes
        // setSpan throw.
        spannedStr.setSpan(userAgreeSpan,privacyText.indexOf("《"),privacyText.indexOf("》")+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        // 设置第二处富文本的点击事件
        val privacySpan = object : ClickableSpan(){
            override fun onClick(widget: View) {
                Log.d("233相机","点击了隐私政策");
                val intent = Intent(this@SplashActivity, WebActivity::class.java)
                intent.putExtra("url",getString(R.string.personal_privacy_url))
                intent.putExtra("title",getString(R.string.personal_privacy))
                startActivity(intent)
            }
            //设置文本的颜色
            override fun updateDrawState(ds: TextPaint) {
                // 去掉下划线
                ds.color = resources.getColor(R.color.color_privacy_click_text)
            }
        }
        // Uses the last bracket pair, giving [5,8) in the same example. If the text holds only one
        // pair, both spans cover the same range.
        spannedStr.setSpan(privacySpan,privacyText.lastIndexOf("《"),privacyText.lastIndexOf("》")+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        val textView = contentView.findViewById(R.id.tv_dialog_message) as TextView
        textView.text = spannedStr
        // Without LinkMovementMethod the TextView does not pass touches to the ClickableSpans.
        textView.movementMethod = LinkMovementMethod.getInstance()
    }
}
