/*
 * Shows the member's farm. Each refreshToken call sends a signed Member/MemberInfo request with
 * the member number and "Hen". The response fills the egg, hen and chick counts and the hen
 * grade's name and picture. The loading dialog is created first and handed to both
 * LoadingTransformer and ResultObserver. The subscription goes into the inherited disposables.
 */
package com.melroto.nongjilianmeng.farm

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.melroto.nongjilianmeng.R
import com.melroto.nongjilianmeng.common.BaseFragment
import com.melroto.nongjilianmeng.common.MS001
import com.melroto.nongjilianmeng.common.showLoadingDialog
import com.melroto.nongjilianmeng.common.showShortToast
import com.melroto.nongjilianmeng.common.signRequest
import com.melroto.nongjilianmeng.model.MemberInfoBean
import com.melroto.nongjilianmeng.model.base.BaseData
import com.melroto.nongjilianmeng.model.base.BaseRequestBean
import com.melroto.nongjilianmeng.model.base.BaseResultBean
import com.melroto.nongjilianmeng.util.net.ApiClient
import com.melroto.nongjilianmeng.util.net.LoadingTransformer
import com.melroto.nongjilianmeng.util.net.ResultObserver
import com.melroto.nongjilianmeng.util.ui.loadImage
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.fragment_farm.*

/**
 * 农场：会员的鸡蛋、母鸡、小鸡数和母鸡等级（Member/MemberInfo，para2 = "Hen"），每次切到本页时刷新
 */
class FarmFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_farm, container, false)

    override fun initViews() {
    }

    // super runs first, then the reload; this is the only place loadFarm is called.
    override fun refreshToken() {
        super.refreshToken()
        loadFarm()
    }

    private fun loadFarm() {
        val loading = showLoadingDialog()
        val bean = BaseRequestBean<Any>()
        bean.basedata = BaseData().apply {
            para1 = MS001
            para2 = "Hen"
        }
        // Signing has to follow the basedata assignment because the sign covers basedata's JSON.
        bean.signRequest()
        ApiClient.getInstance().request("Member", "MemberInfo", bean)
            .compose(LoadingTransformer.create(loading))
            .subscribe(object : ResultObserver<BaseResultBean<MemberInfoBean>>(activity!!, loading) {
                override fun onSubscribed(d: Disposable) {
                    disposables.add(d)
                }

                override fun onSuccess(result: BaseResultBean<MemberInfoBean>) {
                    // Code 0 means success; any other code shows the server's message and leaves
                    // the previous values on screen.
                    if (result.code == 0) showFarm(result.data) else showShortToast(result.message)
                }

                override fun onFailure(message: String) {
                    showShortToast(message)
                }
            })
    }

    private fun showFarm(info: MemberInfoBean) {
        tv_farm_egg.text = info.egg
        // egg is assigned as it arrives, while hen and henchild pass through toString first.
        tv_farm_hen.text = info.hen.toString()
        tv_farm_henchild.text = info.henchild.toString()
        tv_farm_HenGradeName.text = info.HenGradeName
        img_farm_HenGradePic.loadImage(info.HenGradePic)
    }
}
