/*
 * Bottom sheet that offers login choices. The WeChat button starts the WechatSDK login only when
 * the WeChat app is installed, then closes the sheet; otherwise it shows a long toast and the
 * sheet stays open. The QQ button just closes the sheet.
 */
package tech.oblalix.zscj.main

import android.os.Bundle
import android.support.design.widget.BottomSheetDialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import tech.oblalix.zscj.R
import tech.oblalix.zscj.contrib.wechat.WechatSDK

class LoginChooseFragment : BottomSheetDialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.login_choose_dialog, container, false)

        view.findViewById<View>(R.id.login_button_wechat).setOnClickListener {
            if (WechatSDK.api.isWXAppInstalled) {
                WechatSDK.login()
                dismiss()
            } else {
                Toast.makeText(activity, "\u60a8\u6ca1\u6709\u5b89\u88c5\u5fae\u4fe1\u5ba2\u6237\u7aef", Toast.LENGTH_LONG).show()
            }
        }

        view.findViewById<View>(R.id.login_button_qq).setOnClickListener {
            dismiss()
        }

        return view
    }


}
