/*
 * Stand-in for the softphone SDK's SmartLink types: the action a smart-link URL asks for, either to
 * navigate to a view or to run a function, each with its query parameters. The actions are
 * serializable as one sealed hierarchy, so the default Json can encode and decode them.
 */
package cz.dorvezo.libsoftphone.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

object SmartLink {
    @Serializable
    sealed class Action

    @Serializable
    @SerialName("navigate")
    data class NavigateAction(val view: String, val params: Map<String, String> = emptyMap()) : Action()

    @Serializable
    @SerialName("function")
    data class FunctionAction(val function: String, val params: Map<String, String> = emptyMap()) : Action()
}
