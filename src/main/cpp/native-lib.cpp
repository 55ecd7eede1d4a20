// native-lib: the addresses of the app's server, the parameter strings of its requests and the key of its
// encoded values. SERVER_BASE_URL and SERVER_KEY are settings of the build (g++ -D); stubs/server answers them.
// A parameter string is "{k=v, k=v}", which CustomMethods.parseParamMap splits on ',' and '=' and trims.
// So each value is form-encoded (java.net.URLEncoder, UTF-8: no ',', '=' or space is left in it) and the
// server decodes it once more; a null or empty value is written as a lone "%", which no encoded text is.
#include <jni.h>
#include <initializer_list>
#include <string>
#include <utility>

static std::string encode(JNIEnv *env, jstring value) {
    if (value == NULL || env->GetStringLength(value) == 0) return "%";
    jclass encoder = env->FindClass("java/net/URLEncoder");
    jmethodID encode = env->GetStaticMethodID(encoder, "encode", "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    jstring encoded = (jstring) env->CallStaticObjectMethod(encoder, encode, value, env->NewStringUTF("UTF-8"));
    const char *chars = env->GetStringUTFChars(encoded, NULL);
    std::string result(chars);
    env->ReleaseStringUTFChars(encoded, chars);
    return result;
}

static jstring params(JNIEnv *env, std::initializer_list<std::pair<const char *, jstring>> pairs) {
    std::string text = "{";
    for (const auto &pair : pairs) {
        if (text.size() > 1) text += ", ";
        text += std::string(pair.first) + "=" + encode(env, pair.second);
    }
    return env->NewStringUTF((text + "}").c_str());
}

static jstring url(JNIEnv *env, const char *path) {
    return env->NewStringUTF((std::string(SERVER_BASE_URL) + path).c_str());
}

#define NATIVE(method) extern "C" JNIEXPORT jstring JNICALL Java_com_melsazo_lyricalvideostatusmakerapp_##method

NATIVE(Utils_Preferences_GenerateUnique)(JNIEnv *env, jobject) { return env->NewStringUTF(SERVER_KEY); }

NATIVE(SplashActivity_getCategoryUrl)(JNIEnv *env, jobject) { return url(env, "api/category"); }
NATIVE(SplashActivity_getCategoryParam)(JNIEnv *env, jobject, jstring androidId, jstring brand, jstring model) {
    return params(env, {{"device_id", androidId}, {"brand", brand}, {"model", model}});
}
NATIVE(SplashActivity_getCategoryParamWithFcm)(JNIEnv *env, jobject, jstring androidId, jstring brand, jstring model,
                                               jstring fcmToken) {
    return params(env, {{"device_id", androidId}, {"brand", brand}, {"model", model}, {"fcm_token", fcmToken}});
}
NATIVE(SplashActivity_getCategoryParamWithReferral)(JNIEnv *env, jobject, jstring androidId, jstring brand,
                                                    jstring model, jstring referral) {
    return params(env, {{"device_id", androidId}, {"brand", brand}, {"model", model}, {"referral", referral}});
}
NATIVE(SplashActivity_getCategoryParamWithFcmReferral)(JNIEnv *env, jobject, jstring androidId, jstring brand,
                                                       jstring model, jstring fcmToken, jstring referral) {
    return params(env, {{"device_id", androidId}, {"brand", brand}, {"model", model}, {"fcm_token", fcmToken},
                        {"referral", referral}});
}

NATIVE(Fragment_ListVideoFragment_getVideoUrl)(JNIEnv *env, jobject) { return url(env, "api/videos"); }
NATIVE(Fragment_ListVideoFragment_getVideoParam)(JNIEnv *env, jobject, jstring token, jstring page, jstring sortOption,
                                                 jstring cId) {
    return params(env, {{"token", token}, {"page", page}, {"sort", sortOption}, {"cat_id", cId}});
}

NATIVE(SearchVideoActivity_getSearchVideoUrl)(JNIEnv *env, jobject) { return url(env, "api/search"); }
NATIVE(SearchVideoActivity_getSearchVideoParam)(JNIEnv *env, jobject, jstring token, jstring keyword) {
    return params(env, {{"token", token}, {"keyword", keyword}});
}

NATIVE(Fragment_MyEventFragment_getAddEventUrl)(JNIEnv *env, jclass) { return url(env, "api/event"); }
NATIVE(Fragment_MyEventFragment_getEventListParam)(JNIEnv *env, jclass, jstring loginToken) {
    return params(env, {{"token", loginToken}, {"action", env->NewStringUTF("list")}});
}
NATIVE(Fragment_MyEventFragment_getInsertEventParam)(JNIEnv *env, jclass, jstring loginToken, jstring eventName,
                                                     jstring note, jstring type, jstring date, jstring action) {
    return params(env, {{"token", loginToken}, {"name", eventName}, {"note", note}, {"event", type}, {"date", date},
                        {"action", action}});
}
NATIVE(Fragment_MyEventFragment_getUpdateEventParam)(JNIEnv *env, jclass, jstring loginToken, jstring eventName,
                                                     jstring note, jstring type, jstring date, jstring action,
                                                     jstring id) {
    return params(env, {{"token", loginToken}, {"name", eventName}, {"note", note}, {"event", type}, {"date", date},
                        {"action", action}, {"id", id}});
}
NATIVE(Fragment_MyEventFragment_getDeleteEventParam)(JNIEnv *env, jclass, jstring loginToken, jstring action,
                                                     jstring id) {
    return params(env, {{"token", loginToken}, {"action", action}, {"id", id}});
}

NATIVE(SettingActivity_getListOfPushUrl)(JNIEnv *env, jobject) { return url(env, "api/push"); }
NATIVE(SettingActivity_getListOfPushParam)(JNIEnv *env, jobject, jstring token) {
    return params(env, {{"token", token}});
}
NATIVE(SettingActivity_setListOfPushParam)(JNIEnv *env, jobject, jstring token, jstring push) {
    return params(env, {{"token", token}, {"push", push}});
}

NATIVE(MainActivity_getFeedbackUrl)(JNIEnv *env, jobject) { return url(env, "api/feedback"); }
NATIVE(MainActivity_getFeedbackParam)(JNIEnv *env, jobject, jstring token, jstring title, jstring message) {
    return params(env, {{"token", token}, {"title", title}, {"message", message}});
}
NATIVE(MainActivity_getUploadUrl)(JNIEnv *env, jobject) { return url(env, "api/upload"); }

NATIVE(Utils_CustomMethods_getUsedViewUrl)(JNIEnv *env, jclass) { return url(env, "api/counter"); }
NATIVE(Utils_CustomMethods_getUsedViewParam)(JNIEnv *env, jclass, jstring id, jstring type, jstring shareType) {
    return params(env, {{"user_id", id}, {"video_id", type}, {"count", shareType}});
}

NATIVE(ShareAndWinActivity_getAddShareWinUrl)(JNIEnv *env, jobject) { return url(env, "api/sharewin"); }
NATIVE(ShareAndWinActivity_GetShareWinParam)(JNIEnv *env, jobject, jstring token) {
    return params(env, {{"token", token}});
}
NATIVE(ShareAndWinActivity_SetShareWinParam)(JNIEnv *env, jobject, jstring token, jstring name, jstring number) {
    return params(env, {{"token", token}, {"name", name}, {"paytm", number}});
}

NATIVE(WinnerActivity_GetWinnerListUrl)(JNIEnv *env, jobject) { return url(env, "api/winners"); }
NATIVE(WinnerActivity_GetWinnerListParam)(JNIEnv *env, jobject, jstring token) {
    return params(env, {{"token", token}});
}
