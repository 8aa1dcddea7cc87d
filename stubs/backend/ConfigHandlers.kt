// Stands in for the app's own backend, written for this app: the check-version config, file
// uploads and downloads (profile pictures, selfie and voice stories, chat attachments), the API
// failure log and the QnA endpoints.
package backend

import java.net.URLDecoder
import java.net.URLEncoder

fun Router.configRoutes(store: Store) = with(store) {

    // SplashActivity asks for ApiClient.botUrl + "app_version_velvitix" (or "app_version") with ?country_code=
    for (path in listOf("/app_version_velvitix", "/app_version")) {
        get(path) { req -> settings.config(baseUrl, req.q("country_code")) }
        post(path) { req -> settings.config(baseUrl, req.q("country_code")) }
    }

    // uploads: any upload host, multipart with a `key` (and for profile pictures a `bucket`) and the file
    fun upload(req: Req): Map<String, Any?> {
        val file = req.multipart.values.firstOrNull { it.fileName != null } ?: req.multipart["file"] ?: throw Fail("No file in the upload")
        if (file.data.isEmpty()) throw Fail("The file is empty")
        val key = req.multipart["key"]?.text?.takeIf { it.isNotBlank() && it != "file" } ?: file.fileName ?: "file"
        val id = newId()
        uploads[id] = Store.Upload(id, key, file.contentType ?: "application/octet-stream", file.data)
        return ok("url" to "$baseUrl/files/$id/${URLEncoder.encode(file.fileName ?: key, "UTF-8")}")
    }
    // a profile picture is uploaded before sign-up: a Firebase sign-in is enough
    for (path in listOf("/fileUpload", "/upload_image", "/upload_audio")) post(path) { req -> if (req.firebaseUid == null) req.me; upload(req) }

    getPrefix("/files/") { req ->
        val u = uploads[req.path.removePrefix("/files/").substringBefore('/')] ?: return@getPrefix Raw(ByteArray(0), "text/plain", 404)
        Raw(u.bytes, u.contentType)
    }
    // the picture URLs the config names: <prefix><userId>, the latest upload keyed profile_<userId>...
    getPrefix("/profile/") { req ->
        val id = URLDecoder.decode(req.path, "UTF-8").removePrefix("/profile/").removePrefix("profile_").substringBefore('/')
        val pic = users[id]?.profilePic ?: ""
        // the user's own picture: an upload this stand-in named, or one the app named by its key (…/profile/<key>)
        val own = uploads[pic.substringAfter("$baseUrl/files/", "").substringBefore('/')]
            ?: uploads.values.lastOrNull { "/profile/" in pic && it.key == URLDecoder.decode(pic.substringAfterLast('/'), "UTF-8") }
        val u = own ?: uploads.values.lastOrNull { it.key.startsWith("profile_$id") } ?: return@getPrefix Raw(ByteArray(0), "text/plain", 404)
        Raw(u.bytes, u.contentType)
    }

    post("/apifailLogs") { req ->
        apiFailures += linkedMapOf("user_id" to req.meOrNull?.id, "request" to req.body.str("request"), "response" to req.body.str("response"),
            "time" to req.body.str("time"), "url" to req.body.str("url"))
        ok("message" to "Logged")
    }

    // ---- QnA ----

    post("/user_displayed") { req ->
        displayed.getOrPut(req.me.id) { LinkedHashSet() } += req.body.need("displayed_user_id")
        ok("message" to "Noted")
    }
    get("/get_to_answer_questions") { req ->
        val u = user(req.q("user_id") ?: req.me.id)
        ok("data" to settings.questions.filter { it.code in u.preferredQna }.map {
            linkedMapOf("code" to it.code, "category" to it.category, "text" to it.text, "type" to it.type, "user_id" to u.id, "name" to u.name)
        })
    }
    post("/qna_user_report") { req ->
        val me = req.me
        val other = user(req.body.need("block_user_id"))
        blocks.getOrPut(me.id) { LinkedHashSet() } += other.id
        report(me.id, other.id, "qna", req.body.str("reportText"))
        ok("message" to "Reported")
    }
}
