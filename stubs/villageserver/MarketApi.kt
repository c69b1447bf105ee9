// STAND-IN of the village server (not the real one): market, cart, checkout, orders and their
// statuses, payments, courier tasks and cash settlements.
package villageserver

// --- market and cart ---

fun Call.locationJson(l: Rec): Rec = l.pick("id", "name", "business_name", "address", "dusun", "rt", "rw", "is_open", "distance_km", "products")

fun Call.market(): Any? {
    val q = query["q"]?.trim()?.lowercase().orEmpty()
    fun hit(s: Any?) = s?.toString()?.lowercase()?.contains(q) == true
    val locs = db.table("locations").filter { l ->
        q.isEmpty() || listOf("name", "business_name", "address", "dusun").any { hit(l[it]) } || l.recs("products").any { hit(it["name"]) }
    }
    return rec("settings" to db.cfg("market_settings").pick("delivery_enabled", "payment_methods", "basic_delivery_allowed", "basic_limit_rupiah", "zones"),
        "locations" to locs.map { locationJson(it) })
}

private fun Call.product(id: Long?): Pair<Rec, Rec> {
    for (l in db.table("locations")) l.recs("products").find { it.longOf("id") == id }?.let { return it to l }
    fail(404, "Produk tidak ditemukan.")
}

private fun Call.cartItems() = db.table("cart").filter { it.longOf("user_id") == me().longOf("id") }

fun Call.cart() = rec("items" to cartItems().map { c ->
    val (p, l) = product(c.longOf("product_id"))
    rec("id" to c["id"], "product_id" to p["id"], "product_name" to p["name"], "price_rupiah" to p["price_rupiah"], "unit" to p["unit"],
        "quantity" to c.doubleOf("quantity"), "location_id" to l["id"], "location_name" to l["name"])
})

private fun Call.quantity(): Double = (num("quantity") ?: 1.0).also { if (it <= 0) fail(422, "Jumlah harus lebih dari nol.") }

private fun checkStock(p: Rec, qty: Double) { if (qty > (p.doubleOf("stock") ?: 0.0)) fail(422, "Stok ${p["name"]} tidak mencukupi.") }

fun Call.cartAdd(): Any? {
    val u = me()
    val (p, l) = product(long("product_id") ?: fail(422, "Produk wajib dipilih."))
    if (l["is_open"] != true) fail(422, "Lokasi sedang tutup.")
    if (l.longOf("seller_id") == u.longOf("id")) fail(422, "Tidak dapat membeli produk sendiri.")
    val qty = quantity()
    val existing = cartItems().find { it.longOf("product_id") == p.longOf("id") }
    checkStock(p, qty + (existing?.doubleOf("quantity") ?: 0.0))
    if (existing != null) existing["quantity"] = existing.doubleOf("quantity")!! + qty
    else db.insert("cart", rec("user_id" to u["id"], "product_id" to p["id"], "quantity" to qty, "note" to str("note")))
    return cart()
}

private fun Call.cartItem() = cartItems().find { it.longOf("id") == id() } ?: fail(404, "Item keranjang tidak ditemukan.")

fun Call.cartUpdate(): Any? {
    val c = cartItem(); val qty = quantity()
    checkStock(product(c.longOf("product_id")).first, qty)
    c["quantity"] = qty
    return cart()
}

fun Call.cartRemove(): Any? { db.table("cart").remove(cartItem()); return cart() }

// --- orders ---

fun Call.roleIn(o: Rec): String? {
    val uid = me().longOf("id")
    return when (uid) {
        o.longOf("seller_id") -> "seller"
        o.longOf("buyer_id") -> "buyer"
        o.longOf("courier_user_id") -> "courier"
        else -> null
    }
}

fun Call.order(): Rec {
    val o = db.find("orders", id(), "Pesanan")
    if (roleIn(o) == null && !(o["delivery_method"] == "delivery" && approvedCourier() != null)) fail(403, "Anda tidak terkait dengan pesanan ini.")
    return o
}

fun Call.orderSummary(o: Rec) = o.pick("id", "reference", "status", "total_rupiah", "business_name", "buyer_name", "delivery_address",
    "created_at", "delivery_method", "delivery_status", "payment_status", "payment_choice").apply { put("my_role", roleIn(o)) }

fun Call.orderDetail(o: Rec): Any? {
    val role = roleIn(o)
    val courier = db.user(o.longOf("courier_user_id"))
    val cp = db.table("courier_profiles").find { it.longOf("user_id") == o.longOf("courier_user_id") }
    return o.pick("id", "reference", "status", "delivery_method", "delivery_address", "subtotal_rupiah", "delivery_fee_rupiah",
        "total_rupiah", "payment_choice", "payment_status", "payment_amount_rupiah", "business_name", "buyer_name", "seller_name",
        "items", "delivery_status", "created_at", "note", "cancel_reason").apply {
        put("fulfillment", if (o["delivery_method"] == "delivery") "Diantar kurir" else "Diambil di lokasi")
        put("delivery_code", if (role == "buyer") o["delivery_code"] else null)
        put("courier", courier?.let { rec("name" to it["name"], "vehicle_type" to cp?.get("vehicle_type"), "vehicle_plate" to cp?.get("vehicle_plate")) })
        put("settlement", db.table("settlements").find { it.longOf("order_id") == o.longOf("id") }?.let { settlementJson(it) })
        put("payment_declaration", o.recs("declarations").lastOrNull()?.pick("id", "amount_rupiah", "status", "note", "created_at"))
        put("my_role", role ?: "courier")
    }
}

fun Call.orders(): Any? {
    val uid = me().longOf("id")
    val all = db.table("orders").reversed()
    return rec("as_buyer" to all.filter { it.longOf("buyer_id") == uid }.map { orderSummary(it) },
        "as_seller" to all.filter { it.longOf("seller_id") == uid }.map { orderSummary(it) })
}

fun Call.checkout(): Any? {
    val u = me()
    val items = cartItems()
    if (items.isEmpty()) fail(422, "Keranjang masih kosong.")
    val method = when (str("delivery_method")?.lowercase()) {
        "delivery", "diantar kurir" -> "delivery"
        "pickup", "diambil di lokasi", "ambil di lokasi" -> "pickup"
        else -> fail(422, "Cara menerima pesanan tidak valid.")
    }
    val settings = db.cfg("market_settings")
    if (method == "delivery" && settings["delivery_enabled"] != true) fail(422, "Pengantaran sedang tidak tersedia.")
    val address = str("delivery_address")
    if (method == "delivery" && address == null) fail(422, "Alamat pengantaran wajib diisi.")
    val pay = str("payment_choice")?.takeIf { it in settings.list("payment_methods") } ?: fail(422, "Metode pembayaran tidak valid.")
    val byLocation = items.groupBy { product(it.longOf("product_id")).second }
    byLocation.forEach { (_, cs) -> cs.forEach { c -> checkStock(product(c.longOf("product_id")).first, c.doubleOf("quantity")!!) } }
    val made = byLocation.map { (loc, cs) ->
        val lines = cs.map { c ->
            val p = product(c.longOf("product_id")).first
            p["stock"] = p.doubleOf("stock")!! - c.doubleOf("quantity")!!
            rec("product_id" to p["id"], "product_name" to p["name"], "quantity" to c.doubleOf("quantity"), "unit" to p["unit"],
                "price_rupiah" to p["price_rupiah"], "subtotal_rupiah" to Math.round(p.longOf("price_rupiah")!! * c.doubleOf("quantity")!!))
        }
        val sub = lines.sumOf { it.longOf("subtotal_rupiah")!! }
        val fee = if (method == "delivery") settings.longOf("delivery_fee_rupiah") ?: 0 else 0
        val o = db.insert("orders", rec("buyer_id" to u["id"], "buyer_name" to u["name"], "seller_id" to loc["seller_id"],
            "seller_name" to db.user(loc.longOf("seller_id"))?.get("name"), "location_id" to loc["id"], "business_name" to loc["business_name"],
            "status" to "ordered", "delivery_method" to method, "delivery_address" to (address ?: loc["address"]), "items" to lines,
            "subtotal_rupiah" to sub, "delivery_fee_rupiah" to fee, "total_rupiah" to sub + fee, "payment_choice" to pay,
            "payment_status" to "unpaid", "payment_amount_rupiah" to 0L, "note" to str("note"), "created_at" to db.now(),
            "delivery_status" to if (method == "delivery") "pending" else null,
            "delivery_code" to if (method == "delivery") (100000..999999).random().toString() else null))
        o["reference"] = "ORD-%s-%04d".format(today().toString().replace("-", ""), o.longOf("id"))
        if (method == "delivery") offerToCourier(o)
        db.notify(loc.longOf("seller_id"), "order", "Pesanan baru ${o["reference"]}", "${u["name"]} memesan ${lines.size} produk.", o.stringOf("reference"))
        orderSummary(o)
    }
    db.table("cart").removeAll(items)
    return rec("orders" to made)
}

/** Automatic assignment: offer the order to the first approved courier who has not declined it. */
private fun Call.offerToCourier(o: Rec) {
    if (db.cfg("courier_settings")["assignment"] != "otomatis") return
    val cp = db.table("courier_profiles").find { it["status"] == "approved" && it["user_id"] !in o.list("declined_by") } ?: return
    o["courier_user_id"] = cp["user_id"]; o["delivery_status"] = "awaiting_response"
    db.notify(cp.longOf("user_id"), "courier", "Tugas antar baru", "Pesanan ${o["reference"]} menunggu respons Anda.", o.stringOf("reference"))
}

private val LABEL = mapOf("accepted" to "diterima penjual", "processing" to "sedang disiapkan", "handed_over" to "diserahkan",
    "completed" to "selesai", "cancelled" to "dibatalkan", "delivered" to "sudah diantar")

private fun Call.tell(o: Rec, vararg userIds: Any?) = userIds.forEach {
    db.notify((it as Number?)?.toLong(), "order", "Pesanan ${o["reference"]} ${LABEL[o.stringOf("status")] ?: o["status"]}",
        "Status pesanan ${o["reference"]}: ${LABEL[o.stringOf("status")] ?: o["status"]}.", o.stringOf("reference"))
}

fun Call.transition(): Any? {
    val o = order()
    val to = need("status", "Status tujuan wajib diisi.")
    val from = o.stringOf("status")
    val role = roleIn(o)
    val allowed = when (role) {
        "seller" -> mapOf("ordered" to setOf("accepted", "cancelled"), "accepted" to setOf("processing", "cancelled"),
            "processing" to setOf("handed_over", "ready", "cancelled"))
        "buyer" -> mapOf("ordered" to setOf("cancelled"), "handed_over" to setOf("completed"), "delivered" to setOf("completed"))
        else -> fail(403, "Anda tidak berhak mengubah status pesanan ini.")
    }
    val roleMoves = allowed.values.flatten().toSet()
    if (to !in roleMoves) fail(403, if (role == "seller") "Penjual tidak dapat mengubah pesanan menjadi $to." else "Pembeli tidak dapat mengubah pesanan menjadi $to.")
    if (to !in allowed[from].orEmpty()) fail(422, "Pesanan berstatus $from tidak dapat diubah menjadi $to.")
    if (to == "completed" && o["courier_user_id"] != null && o["delivery_status"] != "delivered")
        fail(422, "Pesanan sedang dibawa kurir. Pesanan selesai saat kurir menyerahkannya kepada Anda dengan kode serah terima.")
    if (to == "cancelled") {
        o["cancel_reason"] = str("reason") ?: fail(422, "Alasan pembatalan wajib diisi.")
        o.recs("items").forEach { i -> product(i.longOf("product_id")).first.let { it["stock"] = it.doubleOf("stock")!! + i.doubleOf("quantity")!! } }
        if (o["delivery_status"] != "delivered") { o["delivery_status"] = null; o["courier_user_id"] = null }
    }
    o["status"] = if (to == "ready") "handed_over" else to
    tell(o, if (role == "seller") o["buyer_id"] else o["seller_id"], if (to == "cancelled") o["courier_user_id"] else null)
    return orderDetail(o)
}

// --- payments ---

private fun Call.asRole(o: Rec, role: String) {
    if (roleIn(o) != role) fail(403, if (role == "seller") "Hanya penjual yang dapat melakukan ini." else "Hanya pembeli yang dapat melakukan ini.")
    if (o["status"] == "cancelled") fail(422, "Pesanan sudah dibatalkan.")
}

private fun Call.addPayment(o: Rec, amount: Long) {
    o["payment_amount_rupiah"] = (o.longOf("payment_amount_rupiah") ?: 0) + amount
    o["payment_status"] = if (o.longOf("payment_amount_rupiah")!! >= o.longOf("total_rupiah")!!) "paid" else "partial"
}

fun Call.paymentDeclare(): Any? {
    val o = order(); asRole(o, "buyer")
    if (o["payment_status"] == "paid") fail(422, "Pesanan sudah lunas.")
    val amount = long("amount_rupiah")?.takeIf { it > 0 } ?: fail(422, "Nominal transfer wajib diisi.")
    o.recs("declarations").filter { it["status"] == "pending" }.forEach { it["status"] = "replaced" }
    o.recs("declarations").add(rec("id" to o.recs("declarations").size + 1L, "amount_rupiah" to amount, "note" to str("note"),
        "status" to "pending", "proof" to files["proof"], "created_at" to db.now()))
    o["payment_status"] = "reported_paid"
    db.notify(o.longOf("seller_id"), "order", "Laporan transfer ${o["reference"]}", "Pembeli melaporkan transfer ${rupiah(amount)}.", o.stringOf("reference"))
    return orderDetail(o)
}

fun Call.paymentConfirm(): Any? {
    val o = order(); asRole(o, "seller")
    val decl = o.recs("declarations").find { it.longOf("id") == long("declaration_id") } ?: fail(404, "Laporan pembayaran tidak ditemukan.")
    if (decl["status"] != "pending") fail(422, "Laporan pembayaran ini sudah diproses.")
    when (str("decision") ?: str("action")) {
        "confirm", "approve", "confirmed" -> { decl["status"] = "confirmed"; o["payment_status"] = "unpaid"; addPayment(o, decl.longOf("amount_rupiah")!!) }
        "reject", "rejected" -> { decl["status"] = "rejected"; decl["seller_note"] = str("note") ?: str("reason")
            o["payment_status"] = if ((o.longOf("payment_amount_rupiah") ?: 0) > 0) "partial" else "unpaid" }
        else -> fail(422, "Keputusan harus confirm atau reject.")
    }
    db.notify(o.longOf("buyer_id"), "order", "Pembayaran ${o["reference"]} ${if (decl["status"] == "confirmed") "dikonfirmasi" else "ditolak"}",
        "Laporan transfer ${rupiah(decl.longOf("amount_rupiah")!!)} ${if (decl["status"] == "confirmed") "dikonfirmasi" else "ditolak"} penjual.", o.stringOf("reference"))
    return orderDetail(o)
}

fun Call.paymentRecord(): Any? {
    val o = order(); asRole(o, "seller")
    if (o["payment_status"] == "paid") fail(422, "Pesanan sudah lunas.")
    val amount = long("amount_rupiah")?.takeIf { it > 0 } ?: fail(422, "Jumlah pembayaran wajib diisi.")
    addPayment(o, amount)
    o.recs("payments").add(rec("amount_rupiah" to amount, "method" to (str("method") ?: "tunai"), "note" to str("note"), "at" to db.now()))
    db.notify(o.longOf("buyer_id"), "order", "Pembayaran ${o["reference"]} tercatat", "Penjual mencatat pembayaran ${rupiah(amount)}.", o.stringOf("reference"))
    return orderDetail(o)
}

fun rupiah(v: Long) = "Rp" + "%,d".format(v).replace(',', '.')

// --- courier ---

fun Call.approvedCourier(): Rec? = db.table("courier_profiles").find { it.longOf("user_id") == me().longOf("id") && it["status"] == "approved" }

fun Call.courierHome(): Any? {
    val uid = me().longOf("id")
    val profile = db.table("courier_profiles").find { it.longOf("user_id") == uid }
    val active = profile?.get("status") == "approved"
    val open = db.table("orders").filter { it["status"] !in setOf("cancelled", "completed") }
    return rec("profile" to profile?.pick("id", "status", "vehicle_type", "vehicle_plate", "valid_until", "service_dusun"),
        "settings" to db.cfg("courier_settings"),
        "tasks" to if (!active) emptyList() else open.filter { it.longOf("courier_user_id") == uid && it["delivery_status"] != "delivered" }.map { orderSummary(it) },
        "queue" to if (!active) emptyList() else open.filter {
            it["delivery_method"] == "delivery" && it["courier_user_id"] == null && it["delivery_status"] == "pending" && uid !in it.list("declined_by")
        }.map { orderSummary(it) },
        "settlements" to db.table("settlements").filter { it.longOf("courier_user_id") == uid }.reversed().map { settlementJson(it) },
        "dusun_options" to db.table("units").map { it["dusun_kampung"] }.distinct())
}

fun Call.courierRegister(): Any? {
    val u = me()
    if (db.table("courier_profiles").any { it.longOf("user_id") == u.longOf("id") }) fail(422, "Anda sudah terdaftar sebagai kurir.")
    if (u["identity_status"] != "verified") fail(422, "Verifikasi identitas terlebih dahulu sebelum mendaftar kurir.")
    val dusun = body["service_dusun"] as? List<*> ?: emptyList<Any>()
    db.insert("courier_profiles", rec("user_id" to u["id"], "status" to "pending", "vehicle_type" to need("vehicle_type", "Jenis kendaraan wajib diisi."),
        "vehicle_plate" to str("vehicle_plate"), "service_dusun" to dusun.map { it.toString() }, "applied_at" to db.now()))
    return courierHome()
}

fun Call.courierAction(action: String): Any? {
    val o = db.find("orders", id(), "Pesanan")
    approvedCourier() ?: fail(403, "Hanya kurir aktif yang dapat melakukan ini.")
    if (o["delivery_method"] != "delivery") fail(422, "Pesanan ini tidak memakai pengantaran kurir.")
    if (o["status"] in setOf("cancelled", "completed")) fail(422, "Pesanan sudah ${LABEL[o.stringOf("status")]}.")
    val uid = me().longOf("id")
    if (action == "claim") {
        if (o["courier_user_id"] != null) fail(422, "Pesanan sudah diambil kurir lain.")
    } else if (o.longOf("courier_user_id") != uid) fail(403, "Tugas ini bukan milik Anda.")
    val ds = o.stringOf("delivery_status")
    fun expect(vararg s: String) { if (ds !in s) fail(422, "Tugas berstatus $ds tidak dapat di-$action.") }
    when (action) {
        "claim" -> { o["courier_user_id"] = uid; o["delivery_status"] = "assigned" }
        "respond" -> {
            expect("awaiting_response")
            when (str("decision")) {
                "accept" -> o["delivery_status"] = "assigned"
                "reject" -> { o.list("declined_by").add(uid); o["courier_user_id"] = null; o["delivery_status"] = "pending"; offerToCourier(o) }
                else -> fail(422, "Keputusan harus accept atau reject.")
            }
        }
        "release" -> { expect("assigned"); o["courier_user_id"] = null; o["delivery_status"] = "pending" }
        "pickup" -> {
            expect("assigned")
            if (o["status"] !in setOf("accepted", "processing", "handed_over")) fail(422, "Pesanan belum diterima penjual.")
            o["delivery_status"] = "picked_up"; o["status"] = "handed_over"; tell(o, o["buyer_id"], o["seller_id"])
        }
        "deliver" -> { expect("picked_up"); deliver(o) }
        else -> fail(404, "Halaman tidak ditemukan.")
    }
    return orderDetail(o)
}

private fun Call.deliver(o: Rec) {
    val cfg = db.cfg("courier_settings")
    val code = str("delivery_code")
    if (cfg["require_code"] == true && code == null) fail(422, "Kode serah terima wajib diisi.")
    if (code != null && code != o["delivery_code"]) fail(422, "Kode serah terima salah.")
    if (cfg["require_photo"] == true && files["proof"] == null) fail(422, "Foto bukti serah terima wajib dilampirkan.")
    val cash = long("cash_collected_rupiah")
    val cod = o["payment_choice"] == "cod" && o["payment_status"] != "paid"
    if (cod && cash == null) fail(422, "Jumlah tunai yang diterima wajib diisi untuk pesanan COD.")
    if (cash != null && cash < 0) fail(422, "Jumlah tunai tidak valid.")
    o["delivery_status"] = "delivered"; o["status"] = "delivered"; o["delivery_proof"] = files["proof"]; o["delivered_at"] = db.now()
    if (cash != null && cash > 0) addPayment(o, cash)
    val fee = o.longOf("delivery_fee_rupiah") ?: 0
    db.insert("settlements", rec("order_id" to o["id"], "reference" to o["reference"], "courier_user_id" to me()["id"],
        "seller_id" to o["seller_id"], "cash_collected_rupiah" to (cash ?: 0L), "courier_fee_rupiah" to fee,
        "amount_due_rupiah" to maxOf(0L, (cash ?: 0L) - fee), "status" to "pending", "created_at" to db.now()))
    tell(o, o["buyer_id"], o["seller_id"])
}

fun settlementJson(s: Rec) = s.pick("id", "reference", "order_id", "amount_due_rupiah", "cash_collected_rupiah", "courier_fee_rupiah", "status", "created_at")

fun Call.settlementMark(): Any? {
    val s = db.find("settlements", id(), "Setoran")
    if (s.longOf("courier_user_id") != me().longOf("id")) fail(403, "Setoran ini bukan milik Anda.")
    if (s["status"] != "pending") fail(422, "Setoran sudah ditandai.")
    s["status"] = "settled"; s["settled_at"] = db.now()
    db.notify(s.longOf("seller_id"), "order", "Setoran ${s["reference"]}", "Kurir menandai setoran ${rupiah(s.longOf("amount_due_rupiah")!!)} sudah diserahkan.", s.stringOf("reference"))
    return settlementJson(s)
}

fun Call.settlementConfirm(): Any? {
    val s = db.find("settlements", id(), "Setoran")
    if (s.longOf("seller_id") != me().longOf("id")) fail(403, "Hanya penjual yang dapat mengonfirmasi setoran.")
    if (s["status"] == "confirmed") fail(422, "Setoran sudah dikonfirmasi.")
    s["status"] = "confirmed"; s["confirmed_at"] = db.now()
    db.notify(s.longOf("courier_user_id"), "order", "Setoran ${s["reference"]} dikonfirmasi", "Penjual mengonfirmasi setoran Anda.", s.stringOf("reference"))
    return settlementJson(s)
}
