/*
 * Describes the authentication requests as nested classes of one object; each pairs a fixed path
 * and a form POST with a parameter map built from its constructor arguments. Each class's
 * resultType, an anonymous Gson TypeToken, names the type its reply should be parsed into.
 * Optional arguments that are null are left out of the map rather than sent as null.
 */
package cn.belvatia.gallon.data.network.endpoint

import cn.belvatia.gallon.data.model.LoginResponse
import cn.belvatia.gallon.data.model.NoData
import cn.belvatia.gallon.data.model.User
import cn.belvatia.gallon.data.network.ApiResource
import cn.belvatia.gallon.data.network.HttpMethod
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

object Login {
    class SendCode(private val phone: String, private val type: String? = null) : ApiResource<NoData>() {
        override val path = "/v1/auth/sendCode"
        override val method = HttpMethod.POST_FORM
        /**
         * The getter builds a fresh map on every read, and "type" appears only when it was given;
         * a null type gives a map holding just "phone".
         */
        override val params: Map<String, Any>
            get() = buildMap {
                put("phone", phone)
                type?.let { put("type", it) }
            }
        /**
         * The anonymous TypeToken subclass keeps the full type at runtime, which erasure would
         * otherwise lose for Gson.
         */
        override val resultType: Type = object : TypeToken<NoData>() {}.type
    }

    class LoginByPhone(
        private val phone: String,
        private val code: String,
        private val deviceToken: String? = null
    ) : ApiResource<LoginResponse>() {
        override val path = "/v1/auth/loginByPhone"
        override val method = HttpMethod.POST_FORM
        override val params: Map<String, Any>
            get() = buildMap {
                put("phone", phone)
                put("code", code)
                // A null deviceToken leaves the "device_token" key out entirely, so no empty value
                // is posted.
                deviceToken?.let { put("device_token", it) }
            }
        override val resultType: Type = object : TypeToken<LoginResponse>() {}.type
    }

    /**
     * Unlike LoginByPhone and DeviceLogin, this login's reply is parsed as a User, not a
     * LoginResponse.
     */
    class WechatLogin(private val code: String, private val deviceToken: String? = null) : ApiResource<User>() {
        override val path = "/v1/auth/loginByWechat"
        override val method = HttpMethod.POST_FORM
        override val params: Map<String, Any>
            get() = buildMap {
                put("code", code)
                deviceToken?.let { put("device_token", it) }
            }
        override val resultType: Type = object : TypeToken<User>() {}.type
    }

    /**
     * With no token the params map is empty, so the request carries no fields of its own.
     */
    class DeviceLogin(private val deviceToken: String? = null) : ApiResource<LoginResponse>() {
        override val path = "/v1/auth/login"
        override val method = HttpMethod.POST_FORM
        override val params: Map<String, Any>
            get() = buildMap {
                deviceToken?.let { put("device_token", it) }
            }
        override val resultType: Type = object : TypeToken<LoginResponse>() {}.type
    }

    /**
     * Both fields are optional on their own terms: userId 7 with no token gives just user_id=7,
     * and both null give an empty map.
     */
    class Logout(private val userId: Int? = null, private val deviceToken: String? = null) : ApiResource<NoData>() {
        override val path = "/v1/auth/logout"
        override val method = HttpMethod.POST_FORM
        override val params: Map<String, Any>
            get() = buildMap {
                userId?.let { put("user_id", it) }
                deviceToken?.let { put("device_token", it) }
            }
        override val resultType: Type = object : TypeToken<NoData>() {}.type
    }

    class BindWechat(private val code: String) : ApiResource<NoData>() {
        override val path = "/v1/auth/bindWechat"
        override val method = HttpMethod.POST_FORM
        override val params: Map<String, Any>
            get() = mapOf("code" to code)
        override val resultType: Type = object : TypeToken<NoData>() {}.type
    }

    /**
     * No params override, so this request takes whatever ApiResource supplies by default, and its
     * reply parses as LoginResponse.
     */
    class UnbindWechat : ApiResource<LoginResponse>() {
        override val path = "/v1/auth/unbindWechat"
        override val method = HttpMethod.POST_FORM
        override val resultType: Type = object : TypeToken<LoginResponse>() {}.type
    }
}
