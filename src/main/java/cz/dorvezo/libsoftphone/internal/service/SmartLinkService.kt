package cz.dorvezo.libsoftphone.internal.service

import cz.dorvezo.commons.Disposable
import cz.dorvezo.libsoftphone.data.SmartLink
import cz.dorvezo.libsoftphone.support.SDKServices
import java.io.IOException

/**
 * This service is used to handle SmartLinks.
 *
 * It is able to process the SmartProvisioning and to return Actions. The actions are
 * either to navigate to a view or to execute a function.
 * The actions are delivered to the registered callbacks.
 */
interface SmartLinkService : SDKServices.Service {
    /**
     * Let the platform handle the SmartLink URL.
     *
     * See [cz.dorvezo.libsoftphone.data.SmartLink] and [cz.dorvezo.libsoftphone.data.SmartLink.Action] helper methods
     * for help in crafting and checking the URLs.
     */
    fun processSmartLink(link: String): Boolean

    /**
     * Parse the action from the SmartLink URL.
     */
    fun parseSmartLinkAction(link: String): SmartLink.Action

    /**
     * Add your callback to be executed when the navigate action is triggered.
     */
    fun onNavigateAction(callback: (SmartLink.NavigateAction) -> Unit): Disposable

    /**
     * Add your callback to be executed when the function action is triggered.
     */
    fun onFunctionAction(callback: (SmartLink.FunctionAction) -> Unit): Disposable

    /**
     * Encode the action as a JSON string.
     */
    @Throws(IOException::class)
    fun encodeSmartLinkAction(action: SmartLink.Action): String

    /**
     * Decode the JSON string into an action.
     *
     * @return null if the JSON string is not a valid action.
     */
    fun decodeSmartLinkAction(encodedAction: String): SmartLink.Action?
}
