/*
 * Stand-in for the softphone SDK's native smart-link layer. A smart link has the form
 * <scheme>://navigate/<view>?<params> or <scheme>://function/<name>?<params>. Parsing turns it into
 * a SmartLink action; processing delivers that action to the callback set for its kind, but only
 * while delivery of that kind is enabled.
 */
package cz.dorvezo.libsoftphone.internal.service

import cz.dorvezo.libsoftphone.data.SmartLink
import java.net.URI
import java.net.URLDecoder

object NativeSmartLinkService {
    @Volatile private var navigateEnabled = false
    @Volatile private var functionEnabled = false
    @Volatile private var navigateCallback: ((SmartLink.NavigateAction) -> Unit)? = null
    @Volatile private var functionCallback: ((SmartLink.FunctionAction) -> Unit)? = null

    fun enableNavigateActionCallback(enabled: Boolean) {
        navigateEnabled = enabled
    }

    fun enableFunctionActionCallback(enabled: Boolean) {
        functionEnabled = enabled
    }

    fun setNavigateActionCallback(callback: ((SmartLink.NavigateAction) -> Unit)?) {
        navigateCallback = callback
    }

    fun setFunctionActionCallback(callback: ((SmartLink.FunctionAction) -> Unit)?) {
        functionCallback = callback
    }

    /** Returns true when the link was parsed and its action delivered. */
    fun processSmartLink(link: String): Boolean {
        val action = try {
            parseSmartLinkAction(link)
        } catch (e: IllegalArgumentException) {
            return false
        }
        when (action) {
            is SmartLink.NavigateAction -> {
                val callback = navigateCallback
                if (!navigateEnabled || callback == null) return false
                callback(action)
            }
            is SmartLink.FunctionAction -> {
                val callback = functionCallback
                if (!functionEnabled || callback == null) return false
                callback(action)
            }
        }
        return true
    }

    /** Throws IllegalArgumentException when the link is not a smart link. */
    fun parseSmartLinkAction(link: String): SmartLink.Action {
        val uri = URI.create(link)
        val name = uri.path.orEmpty().trim('/')
        require(name.isNotEmpty()) { "No action name in $link" }
        val params = uri.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            decode(it.substringBefore('=')) to decode(it.substringAfter('=', ""))
        }
        return when (uri.host) {
            "navigate" -> SmartLink.NavigateAction(name, params)
            "function" -> SmartLink.FunctionAction(name, params)
            else -> throw IllegalArgumentException("Not a smart link: $link")
        }
    }

    private fun decode(text: String): String = URLDecoder.decode(text, "UTF-8")
}
