// Stand-in for the TV-guide backend: the HTTP server at R.string.host (http://127.0.0.1:8765/) that
// data.TvGuideService calls. It serves every endpoint of TvGuideService from the listings file beside this class
// (listings.json: channels, programmes and each channel's daily running order). At start it lays the running order
// onto yesterday, today and the next seven days (local time), so every answer is computed from the request and that
// schedule. Answers use the JSON names of the app's net models; times are yyyy-MM-dd'T'HH:mm:ss'Z' (UTC).
// Provider and regions are accepted (every channel is in every package); the Authorization header may be absent.
//
// Start by hand:  mvn -q compile exec:java -Dexec.mainClass=com.evrodex.tvguidebackend.TvGuideBackend
// From a test:    TvGuideBackend.start() ... TvGuideBackend.stop()
package com.evrodex.tvguidebackend

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.InputStreamReader
import java.net.BindException
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.URL
import java.net.URLDecoder
import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.concurrent.Executors

object TvGuideBackend {

    const val PORT = 8765
    private const val DATA_FILE = "/com/evrodex/tvguidebackend/listings.json"
    private const val DAYS_BEFORE = 1L
    private const val DAYS_AFTER = 7L

    // the listings file
    private class Slot(val time: String, val programme: String, val repeat: Boolean = false)
    private class ChannelData(val id: String, val name: String, val logo: String, val runningOrder: List<Slot>)
    private class Programme(
        val id: String, val title: String, val genre: String, val specialisation: String?, val description: String?,
        val image: String, val season: Int?, val episodes: Int?, val tvChoice: Boolean?, val filmStarRating: Long?
    )
    private class Listings(val channels: List<ChannelData>, val programmes: List<Programme>)

    // one show on air at one time on one channel
    private class Airing(
        val id: String, val paId: String, val channel: ChannelData, val programme: Programme,
        val start: Instant, val end: Instant, val repeat: Boolean, val episode: Int?
    )

    private class HttpError(val code: Int, message: String) : Exception(message)

    private val iso = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC)
    private val compact = DateTimeFormatter.ofPattern("yyyyMMddHHmm")
    private val gson = Gson()

    private var server: HttpServer? = null
    private var listings = Listings(emptyList(), emptyList())
    private var airings: List<Airing> = emptyList()

    @JvmStatic
    fun main(args: Array<String>) {
        val port = args.firstOrNull()?.toInt() ?: PORT
        start(port)
        println("TV-guide backend stand-in on http://127.0.0.1:$port/ " +
                "(${listings.channels.size} channels, ${airings.size} airings); stop with Ctrl+C")
        Runtime.getRuntime().addShutdownHook(Thread { stop() })
        Thread.currentThread().join()
    }

    /**
     * Loads the listings, lays them onto the days around today and listens on 127.0.0.1:[port].
     * If this backend already answers there (started by hand, or by another class loader of a test run), it is used.
     */
    @Synchronized
    fun start(port: Int = PORT) {
        if (server != null) return
        load()
        server = try {
            HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        } catch (e: BindException) {
            if (answers(port)) return else throw e
        }.apply {
            executor = Executors.newFixedThreadPool(4) { r -> Thread(r, "tvguide-backend").apply { isDaemon = true } }
            createContext("/") { exchange -> handle(exchange) }
            start()
        }
    }

    private fun answers(port: Int) = try {
        (URL("http://127.0.0.1:$port/channels").openConnection() as HttpURLConnection).run {
            connectTimeout = 2000
            readTimeout = 2000
            responseCode == 200 && inputStream.use { String(it.readBytes()) }.contains("\"channels\"")
        }
    } catch (e: Exception) {
        false
    }

    @Synchronized
    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun load() {
        val stream = TvGuideBackend::class.java.getResourceAsStream(DATA_FILE)
            ?: error("$DATA_FILE is not on the classpath")
        listings = InputStreamReader(stream, Charsets.UTF_8).use { gson.fromJson(it, Listings::class.java) }
        airings = layOut(LocalDate.now(), ZoneId.systemDefault())
    }

    // Each channel's running order, repeated day after day; a slot lasts until the next one. Episodes count up with
    // each first run of a programme (from the date, so they move on day by day); a repeat shows the last first run.
    private fun layOut(today: LocalDate, zone: ZoneId): List<Airing> {
        val programmes = listings.programmes.associateBy { it.id }
        data class Planned(val channel: ChannelData, val slot: Slot, val start: Instant, val end: Instant)
        val planned = mutableListOf<Planned>()
        for (channel in listings.channels) {
            val order = channel.runningOrder.sortedBy { LocalTime.parse(it.time) }
            val starts = mutableListOf<Pair<Slot, Instant>>()
            var day = today.minusDays(DAYS_BEFORE)
            while (!day.isAfter(today.plusDays(DAYS_AFTER + 1))) {
                order.forEach { starts += it to day.atTime(LocalTime.parse(it.time)).atZone(zone).toInstant() }
                day = day.plusDays(1)
            }
            for (i in 0 until starts.size - 1) {
                if (starts[i].second.isBefore(today.plusDays(DAYS_AFTER + 1).atStartOfDay(zone).toInstant())) {
                    planned += Planned(channel, starts[i].first, starts[i].second, starts[i + 1].second)
                }
            }
        }
        val firstRunsPerDay = listings.channels.flatMap { it.runningOrder }.filter { !it.repeat }
            .groupingBy { it.programme }.eachCount()
        val counters = HashMap<String, Long>()
        val result = mutableListOf<Airing>()
        for (p in planned.sortedBy { it.start }) {
            val programme = programmes[p.slot.programme] ?: error("unknown programme ${p.slot.programme}")
            val count = counters.getOrPut(programme.id) {
                today.minusDays(DAYS_BEFORE).toEpochDay() * (firstRunsPerDay[programme.id] ?: 1) - 1
            } + if (p.slot.repeat) 0 else 1
            counters[programme.id] = count
            val episode = programme.episodes?.let { (Math.floorMod(count, it.toLong()) + 1).toInt() }
            val stamp = compact.format(p.start.atZone(zone))
            result += Airing("${p.channel.id}-$stamp", "pa${p.channel.id}$stamp", p.channel, programme,
                p.start, p.end, p.slot.repeat, episode)
        }
        return result.sortedWith(compareBy({ it.start }, { listings.channels.indexOf(it.channel) }))
    }

    // ---- HTTP ----

    private fun handle(exchange: HttpExchange) {
        val (code, body) = try {
            200 to route(exchange)
        } catch (e: HttpError) {
            e.code to JsonObject().apply { addProperty("error", e.message) }
        } catch (e: Exception) {
            500 to JsonObject().apply { addProperty("error", e.toString()) }
        }
        val bytes = gson.toJson(body).toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun route(exchange: HttpExchange): JsonElement {
        val path = exchange.requestURI.path.trim('/').split('/')
        val query = parseQuery(exchange.requestURI.rawQuery)
        val method = exchange.requestMethod
        fun param(name: String) = query[name] ?: throw HttpError(400, "missing query parameter $name")
        if (method == "POST" && path == listOf("recurring")) {
            val body = JsonParser.parseString(exchange.requestBody.use { String(it.readBytes(), Charsets.UTF_8) })
            return scheduleRecurring(body.asJsonObject)
        }
        if (method != "GET") throw HttpError(405, "$method not allowed on /${path.joinToString("/")}")
        return when {
            path == listOf("live") -> liveNow(query["channels"])
            path == listOf("schedule") -> channelSchedule(param("channel"), param("date"))
            path.size == 2 && path[0] == "show" -> show(path[1])
            path == listOf("episodes") -> nextEpisodes(query["programmeId"], query["title"] ?: "")
            path == listOf("categories") -> categories()
            path.size == 2 && path[0] == "categories" -> categoryShows(path[1])
            path == listOf("search") -> search(query["query"] ?: "")
            path == listOf("channels") -> channelCatalogue()
            path == listOf("programmes") -> programmeInfo(param("ids"))
            path.size == 2 && path[0] == "recurring" -> recurringInfo(path[1])
            else -> throw HttpError(404, "no endpoint /${path.joinToString("/")}")
        }
    }

    private fun parseQuery(raw: String?): Map<String, String> =
        raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            val key = it.substringBefore('=')
            val value = if ('=' in it) it.substringAfter('=') else ""
            URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(value, "UTF-8")
        }

    // ---- endpoints ----

    private fun now() = Instant.now()

    private fun upcoming() = now().let { now -> airings.filter { it.end.isAfter(now) } }

    // GET live?channels=["Name",...]: each channel with the show on air now and the one after it
    private fun liveNow(channelsFilter: String?): JsonElement {
        val names = channelNames(channelsFilter)
        val upcoming = upcoming()
        val channels = listings.channels
            .filter { names.isEmpty() || it.name.lowercase() in names }
            .map { channel -> channel to upcoming.filter { it.channel === channel }.take(2) }
            .filter { (_, shows) -> shows.isNotEmpty() }
        return channelsResponse(channels)
    }

    // the JSON array of names of the applied list; "[]", blank or absent: every channel
    private fun channelNames(filter: String?): Set<String> {
        if (filter.isNullOrBlank()) return emptySet()
        val element = try {
            JsonParser.parseString(filter)
        } catch (e: Exception) {
            null
        }
        if (element == null || !element.isJsonArray) throw HttpError(400, "channels must be a JSON array of channel names")
        return element.asJsonArray.map { it.asString.lowercase() }.toSet()
    }

    // GET schedule?channel=Name&date=yyyy-MM-dd: the channel's shows that start on that day (local time)
    private fun channelSchedule(channelName: String, date: String): JsonElement {
        val day = try {
            LocalDate.parse(date)
        } catch (e: Exception) {
            throw HttpError(400, "date must be yyyy-MM-dd")
        }
        val channel = findChannel(channelName) ?: return channelsResponse(emptyList())
        val zone = ZoneId.systemDefault()
        val from = day.atStartOfDay(zone).toInstant()
        val to = day.plusDays(1).atStartOfDay(zone).toInstant()
        val shows = airings.filter { it.channel === channel && !it.start.isBefore(from) && it.start.isBefore(to) }
        return channelsResponse(listOf(channel to shows))
    }

    private fun findChannel(nameOrId: String) =
        listings.channels.firstOrNull { it.name.equals(nameOrId, ignoreCase = true) }
            ?: listings.channels.firstOrNull { it.id == nameOrId }

    // GET show/{id}: one show inside its channel
    private fun show(showId: String): JsonElement {
        val airing = airings.firstOrNull { it.id == showId || it.paId == showId }
            ?: throw HttpError(404, "no show $showId")
        return channelsResponse(listOf(airing.channel to listOf(airing)))
    }

    // GET episodes?programmeId=..&title=..: the programme's airings from the one on air now on, repeats marked
    private fun nextEpisodes(programmeId: String?, title: String): JsonElement {
        val matching = upcoming().filter {
            if (!programmeId.isNullOrBlank()) it.programme.id == programmeId
            else it.programme.title.equals(title.trim(), ignoreCase = true)
        }
        return JsonObject().apply { add("result", JsonArray().apply { matching.forEach { add(episodeJson(it)) } }) }
    }

    // GET categories: each genre with upcoming shows, with up to four of their pictures
    private fun categories(): JsonElement {
        val result = JsonObject()
        upcoming().groupBy { it.programme.genre }.toSortedMap().forEach { (genre, shows) ->
            result.add(genre, JsonArray().apply {
                shows.map { it.programme.image }.distinct().take(4).forEach { add(it) }
            })
        }
        return JsonObject().apply { add("result", result) }
    }

    // GET categories/{genre}: the genre's shows from now until the end of tomorrow, inside their channels
    private fun categoryShows(genre: String): JsonElement {
        val until = LocalDate.now().plusDays(2).atStartOfDay(ZoneId.systemDefault()).toInstant()
        val shows = upcoming().filter { it.programme.genre.equals(genre, ignoreCase = true) && it.start.isBefore(until) }
        val channels = listings.channels.map { channel -> channel to shows.filter { it.channel === channel } }
            .filter { (_, list) -> list.isNotEmpty() }
        return channelsResponse(channels)
    }

    // GET search?query=..: channels whose name holds the text (with their shows of the next 24 hours) and the next
    // airing on each channel of every programme whose title holds it
    private fun search(text: String): JsonElement {
        val q = text.trim().lowercase()
        val upcoming = upcoming()
        val shows = JsonArray()
        val channels = JsonArray()
        if (q.isNotEmpty()) {
            upcoming.filter { q in it.programme.title.lowercase() }
                .distinctBy { it.programme.id to it.channel.id }
                .forEach { a ->
                    shows.add(JsonObject().apply {
                        addProperty("id", a.id)
                        addProperty("Title", a.programme.title)
                        addProperty("Image", a.programme.image)
                        addProperty("channelName", a.channel.name)
                        addProperty("channelImage", a.channel.logo)
                    })
                }
            val until = now().plusSeconds(24 * 3600)
            listings.channels.filter { q in it.name.lowercase() }.forEach { channel ->
                channels.add(JsonObject().apply {
                    addProperty("name", channel.name)
                    addProperty("logo", channel.logo)
                    add("shows", JsonArray().apply {
                        upcoming.filter { it.channel === channel && it.start.isBefore(until) }
                            .forEach { add(JsonObject().apply { addProperty("id", it.id) }) }
                    })
                })
            }
        }
        return JsonObject().apply {
            add("response", JsonObject().apply {
                add("shows", shows)
                add("channels", channels)
            })
        }
    }

    // GET channels: the channel catalogue
    private fun channelCatalogue(): JsonElement = JsonObject().apply {
        add("channels", JsonArray().apply {
            listings.channels.forEach { channel ->
                add(JsonObject().apply {
                    addProperty("id", channel.id)
                    addProperty("name", channel.name)
                    addProperty("logo", channel.logo)
                })
            }
        })
    }

    // GET programmes?ids=a,b: the next airing (or the one on air) of each programme that has one
    private fun programmeInfo(ids: String): JsonElement {
        val upcoming = upcoming()
        val result = JsonObject()
        ids.split(',').map { it.trim().trim('"', '[', ']') }.filter { it.isNotEmpty() }.distinct().forEach { id ->
            upcoming.firstOrNull { it.programme.id == id }?.let { a ->
                result.add(id, JsonObject().apply {
                    add("channel", JsonObject().apply {
                        addProperty("name", a.channel.name)
                        addProperty("id", a.channel.id)
                    })
                    addProperty("Image", a.programme.image)
                    addProperty("StartTimeMF", iso.format(a.start))
                    addProperty("EndTimeMF", iso.format(a.end))
                })
            }
        }
        return JsonObject().apply { add("result", result) }
    }

    // GET recurring/{programmeId}: the programme and the names of the channels that air it from now on
    private fun recurringInfo(programmeId: String): JsonElement {
        val programme = listings.programmes.firstOrNull { it.id == programmeId }
            ?: throw HttpError(404, "no programme $programmeId")
        val channelNames = upcoming().filter { it.programme === programme }.map { it.channel }.distinct()
            .sortedBy { listings.channels.indexOf(it) }.map { it.name }
        return JsonObject().apply {
            addProperty("ProgrammeId", programme.id)
            addProperty("Title", programme.title)
            addProperty("Image", programme.image)
            add("channels", JsonArray().apply { channelNames.forEach { add(it) } })
        }
    }

    // POST recurring {"id", "includeRepeat", "channels"}: the airings still to start that the reminder covers
    private fun scheduleRecurring(body: JsonObject): JsonElement {
        val programmeId = body.get("id")?.takeIf { it.isJsonPrimitive }?.asString
            ?: throw HttpError(400, "body needs the programme id")
        val includeRepeat = body.get("includeRepeat")?.takeIf { it.isJsonPrimitive }?.asBoolean ?: true
        val selected = body.get("channels")?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asString.lowercase() }
            .orEmpty().toSet()
        val now = now()
        val covered = airings.filter {
            it.programme.id == programmeId && it.start.isAfter(now) && (includeRepeat || !it.repeat) &&
                    (selected.isEmpty() || it.channel.name.lowercase() in selected || it.channel.id in selected)
        }
        return JsonArray().apply {
            covered.forEach { a ->
                add(JsonObject().apply {
                    addProperty("id", a.id)
                    addProperty("Title", a.programme.title)
                    addProperty("channelId", a.channel.id)
                    addProperty("Description", description(a))
                    addProperty("StartTimeMF", iso.format(a.start))
                    addProperty("EndTimeMF", iso.format(a.end))
                    addProperty("Genre", a.programme.genre)
                    addProperty("Image", a.programme.image)
                    addProperty("occurenceId", a.paId)
                    addProperty("ProgrammeId", a.programme.id)
                    addProperty("Specialisation", a.programme.specialisation.orEmpty())
                    add("channel", JsonObject().apply {
                        addProperty("name", a.channel.name)
                        addProperty("id", a.channel.id)
                    })
                })
            }
        }
    }

    // ---- JSON of the net models ----

    // ListChannelsResponse: {"channels": [NetworkChannel {"name", "logo", "id", "shows": [NetworkShow]}]}
    private fun channelsResponse(channels: List<Pair<ChannelData, List<Airing>>>): JsonElement = JsonObject().apply {
        add("channels", JsonArray().apply {
            channels.forEach { (channel, shows) ->
                add(JsonObject().apply {
                    addProperty("name", channel.name)
                    addProperty("logo", channel.logo)
                    addProperty("id", channel.id)
                    add("shows", JsonArray().apply { shows.forEach { add(showJson(it)) } })
                })
            }
        })
    }

    // NetworkShow
    private fun showJson(a: Airing) = JsonObject().apply {
        addProperty("id", a.id)
        addProperty("channelId", a.channel.id)
        addProperty("ContinuationState", continuationState(a))
        addProperty("Description", description(a))
        addProperty("EndTimeMF", iso.format(a.end))
        addProperty("EpisodeId", episodeId(a))
        addProperty("EpisodePositionInSeries", position(a))
        addProperty("FilmStarRating", a.programme.filmStarRating)
        addProperty("Genre", a.programme.genre)
        addProperty("Image", a.programme.image)
        addProperty("IsNewSeries", isNewSeries(a))
        addProperty("IsRepeat", a.repeat)
        addProperty("IsTvChoice", a.programme.tvChoice ?: false)
        addProperty("Link", link(a))
        addProperty("occurenceId", a.paId)
        addProperty("ProgrammeId", a.programme.id)
        addProperty("Specialisation", a.programme.specialisation)
        addProperty("StartTimeMF", iso.format(a.start))
        addProperty("Title", a.programme.title)
    }

    // EpisodeNT
    private fun episodeJson(a: Airing) = JsonObject().apply {
        addProperty("id", a.id)
        addProperty("ProgrammeId", a.programme.id)
        addProperty("channelId", a.channel.id)
        add("channel", JsonObject().apply { addProperty("name", a.channel.name) })
        addProperty("ContinuationState", continuationState(a))
        addProperty("EpisodeId", episodeId(a))
        addProperty("EpisodePositionInSeries", position(a))
        addProperty("Season", a.programme.season?.toString())
        addProperty("Genre", a.programme.genre)
        addProperty("Link", link(a))
        addProperty("IsNewSeries", isNewSeries(a))
        addProperty("IsRepeat", a.repeat)
        addProperty("Image", a.programme.image)
        addProperty("Title", a.programme.title)
        addProperty("StartTimeMF", iso.format(a.start))
        addProperty("EndTimeMF", iso.format(a.end))
    }

    private fun continuationState(a: Airing) = when {
        a.programme.episodes == null -> "Single"
        a.episode == a.programme.episodes -> "Final"
        else -> "Continuing"
    }

    private fun episodeId(a: Airing) = when {
        a.episode != null -> "${a.programme.id}-s${a.programme.season ?: 1}e${a.episode}"
        a.programme.filmStarRating != null -> a.programme.id
        else -> "${a.programme.id}-${a.id.substringAfter('-').take(8)}"
    }

    private fun position(a: Airing) = a.episode?.let { "$it/${a.programme.episodes}" }

    private fun isNewSeries(a: Airing) = a.episode == 1 && !a.repeat

    private fun description(a: Airing) = buildString {
        if (a.episode != null) append("Series ${a.programme.season ?: 1}, episode ${a.episode}. ")
        append(a.programme.description.orEmpty())
    }

    private fun link(a: Airing) = "https://tv.example.com/programmes/${a.programme.id}" +
            (a.episode?.let { "/series-${a.programme.season ?: 1}/episode-$it" } ?: "")
}
