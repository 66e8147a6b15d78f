/*
 * Bridges SmartLink handling to NativeSmartLinkService. Link processing and parsing are forwarded
 * directly. Navigate and function actions raised by the native layer flow through two
 * CallbackBinding instances to the callbacks registered with onNavigateAction and
 * onFunctionAction. Actions are converted to and from JSON with the default kotlinx.serialization
 * Json instance. The native callbacks are set at construction, and are disabled and then cleared
 * when the service stops.
 */
package cz.dorvezo.libsoftphone.internal.service

import cz.dorvezo.ali.sm.ServiceImpl
import cz.dorvezo.ali.sm.ServiceResolver
import cz.dorvezo.commons.Disposable
import cz.dorvezo.libsoftphone.data.SmartLink
import cz.dorvezo.libsoftphone.support.SDKServices
import java.io.IOException
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class SmartLinkServiceImpl : ServiceImpl<SDKServices.Service>(), SmartLinkService {
    /**
     * Holds navigate-action listeners. The lambda passes its enabled flag to the native layer,
     * which switches native delivery of navigate actions on or off.
     */
    private val navigateActionCallbacks = CallbackBinding<SmartLink.NavigateAction> { enabled ->
        NativeSmartLinkService.enableNavigateActionCallback(enabled)
    }
    private val functionActionCallbacks = CallbackBinding<SmartLink.FunctionAction> { enabled ->
        NativeSmartLinkService.enableFunctionActionCallback(enabled)
    }

    init {
        // Forward actions coming from the native layer to the registered callbacks.
        NativeSmartLinkService.setNavigateActionCallback(
            navigateActionCallbacks::invoke
        )
        NativeSmartLinkService.setFunctionActionCallback(
            functionActionCallbacks::invoke
        )
    }

    override fun processSmartLink(link: String): Boolean {
        return NativeSmartLinkService.processSmartLink(link)
    }

    override fun parseSmartLinkAction(link: String): SmartLink.Action {
        return NativeSmartLinkService.parseSmartLinkAction(link)
    }

    override fun onNavigateAction(callback: (SmartLink.NavigateAction) -> Unit): Disposable {
        return navigateActionCallbacks.registerCallback(callback)
    }

    override fun onFunctionAction(callback: (SmartLink.FunctionAction) -> Unit): Disposable {
        return functionActionCallbacks.registerCallback(callback)
    }

    @Throws(IOException::class)
    override fun encodeSmartLinkAction(action: SmartLink.Action): String {
        // Uses the default Json configuration, the same one decodeSmartLinkAction uses, so that
        // method can read back what this produces.
        return Json.encodeToString(action)
    }

    override fun decodeSmartLinkAction(encodedAction: String): SmartLink.Action? {
        return try {
            // Any failure, such as malformed JSON or an unrecognised action shape, is caught and
            // returned as null instead of thrown.
            Json.decodeFromString<SmartLink.Action>(encodedAction)
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Delivery is disabled before the callback references are cleared, so no native action arrives
     * while the bindings are being detached.
     */
    override fun onServiceStopped() {
        // Ensure we are no longer subscribed to any notifications from the layers below.
        NativeSmartLinkService.enableNavigateActionCallback(false)
        NativeSmartLinkService.enableFunctionActionCallback(false)

        // Clear all the bindings.
        NativeSmartLinkService.setNavigateActionCallback(null)
        NativeSmartLinkService.setFunctionActionCallback(null)
    }

    override fun acquireDependencies(resolver: ServiceResolver<SDKServices.Service>) {
        // no dependencies
    }
}
