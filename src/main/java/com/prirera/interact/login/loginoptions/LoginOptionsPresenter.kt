/*
 * Reads the tenant's login configuration once at construction and answers the login options screen
 * from those cached values. SAML providers are kept sorted by display name, so every index the
 * view passes back refers to that sorted order. Clicks go to the resolved ILoginOptionsProvider.
 * The exceptions are the tenant link, which is opened as a view intent, and a back press on a
 * tenant locked to SSO, which sends the task to the background.
 */
package com.prirera.interact.login.loginoptions

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.interfaces.ILoginOptionsProvider
import com.prirera.interact.interfaces.ITenantInformationService
import com.prirera.interact.models.SamlCredentials
import com.prirera.interact.models.SamlInfo
import com.prirera.interact.models.TenantInfo
import com.prirera.interact.mvp.BasePresenter

class LoginOptionsPresenter(private val activity: Activity) : BasePresenter<ILoginOptionsView>(), ILoginOptionsPresenter {

    private val samlProviders: List<SamlInfo>
    private val emailAuthEnabled: Boolean
    private val smsAuthEnabled: Boolean
    private val localAccountsEnabled: Boolean
    private val loginOptionsProvider = ServiceLocator.instance.resolve(ILoginOptionsProvider::class.java)
    private val isLockedToSso: Boolean
    private val loginScreenLinkText: String
    private val loginScreenLinkUrl: String
    private val loginScreenLinkVisible: Boolean

    init {
        val tenantInfoService = ServiceLocator.instance.resolve(ITenantInformationService::class.java)
        // Fetch tenant login configuration information
        val info: TenantInfo = tenantInfoService.tenantInfo
        // Sorting happens once here, so every index-based call below uses the same ordering;
        // sortedBy is stable, so providers with equal names keep their relative order.
        samlProviders = info.visibleSamlProviders.sortedBy { provider -> provider.displayName }
        emailAuthEnabled = info.enableEmailAuthentication
        smsAuthEnabled = info.enableSmsAuthentication
        localAccountsEnabled = !(emailAuthEnabled || smsAuthEnabled)
        if (samlProviders.isEmpty())
            localAccountsEnabled
        isLockedToSso = tenantInfoService.isLockedToSso()
        loginScreenLinkText = info.loginScreenLinkText ?: ""
        loginScreenLinkUrl = info.loginScreenLinkUrl ?: ""
        // The link counts as visible only when both URL and text are non-blank, so a null from the
        // tenant for either value hides it.
        loginScreenLinkVisible = loginScreenLinkUrl.isNotBlank() && loginScreenLinkText.isNotBlank()
    }

    /**
     * Trims characters up to and including space from the display name. A null provider, a null
     * name, or a name like "   " that trims to empty falls back to the generic SSO string;
     * otherwise the untrimmed name is returned.
     */
    private fun SamlInfo?.buttonLabel() = this?.displayName?.let { it.trim { c -> c <= ' ' }.isEmpty().let { empty -> if (!empty) it else null } } ?: activity.getString(R.string.login_sso)


    override fun isSmsAuthenticationEnabled(): Boolean {
        return smsAuthEnabled
    }

    override fun isEmailAuthenticationEnabled(): Boolean {
        return emailAuthEnabled
    }

    override fun getLoginScreenLinkText(): String {
        return loginScreenLinkText
    }

    override fun openLoginScreenLink() {
        // The link cannot be launched while it is hidden. If no app handles the URL, the exception
        // is caught and nothing happens.
        if (!isLoginScreenLinkVisible())
            return
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(loginScreenLinkUrl)))
        } catch (ex: ActivityNotFoundException) {
        }
    }

    override fun loginWithSamlProvider(index: Int) {
        // The index must lie in 0 until getSamlProviderCount(); any other value throws from the
        // list access.
        loginOptionsProvider.loginWithSaml(SamlCredentials(samlProviders[index].getId()))
    }

    override fun isLoginScreenLinkVisible(): Boolean {
        return loginScreenLinkVisible
    }

    override fun selectAlternativeLogin(option: Int) {
        // Option 1 means email and option 2 means SMS; any other value does nothing.
        when (option) {
            1 -> loginOptionsProvider.showEmailLogin()
            2 -> loginOptionsProvider.showSmsLogin()
        }
    }

    override fun getSamlDisplayName(index: Int) = samlProviders[index].buttonLabel()

    /**
     * Any option other than 1 gets the SMS label, whereas selectAlternativeLogin ignores unknown
     * options.
     */
    override fun getAlternativeLoginLabel(option: Int) = if (option == 1) activity.getString(R.string.sign_in_via_email) else activity.getString(R.string.sign_in_via_sms)

    fun isLockedToSso(): Boolean {
        return isLockedToSso
    }

    fun handleBackPressed() {
        // This asks the tenant service again instead of reading the cached field, so the current
        // value decides whether the app goes to the background or the provider handles the back
        // press.
        if (ServiceLocator.instance.resolve(ITenantInformationService::class.java).isLockedToSso()) {
            activity.moveTaskToBack(true)
        } else {
            loginOptionsProvider.onBackPressed()
        }
    }

    /**
     * Returns the number of SAML providers for this tenant
     */
    override fun getSamlProviderCount(): Int {
        return samlProviders.size
    }

    override fun startLocalLogin() {
        loginOptionsProvider.showLocalLogin()
    }
}
