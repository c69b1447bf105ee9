/*
 * Compose screens for browsing village locations, one location's products, and the cart with its
 * checkout form. Each screen passes Loader a key and a Repo call, then draws the loaded data:
 * MarketScreen keys on the submitted search text, LocationScreen on the location id, and
 * CartScreen on a reload counter that it hands to each CartItem. Adding to the cart and checking
 * out run in coroutines from rememberCoroutineScope. Their failures become text through msg, and
 * when TokenStore.token is null afterwards the screen calls needsLogin.
 */
package id.alberix.desa.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import coil3.compose.AsyncImage

import id.alberix.desa.data.ApiException
import id.alberix.desa.data.CartItemDto
import id.alberix.desa.data.ProductDto
import id.alberix.desa.data.Repo
import id.alberix.desa.data.TokenStore
import id.alberix.desa.data.qtyText
import id.alberix.desa.data.rupiah

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Lists locations that match the last submitted search, each with a button that passes its id to
 * onOpenLocation.
 */
@Composable
fun MarketScreen(onOpenLocation: (Long) -> Unit, onOpenCart: () -> Unit, needsLogin: () -> Unit) {
    // search follows every keystroke, but Loader is keyed on submitted, which changes only when
    // Cari is pressed. Both start empty, so the first load is Repo.market with an empty query.
    var search by remember { mutableStateOf("") }
    var submitted by remember { mutableStateOf("") }
    Column(Modifier.fillMaxSize().padding(16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(search, { search = it }, Modifier.weight(1f), singleLine = true, label = { Text("Cari komoditas, lokasi, atau tautan") })
            Button(onClick = { submitted = search }, Modifier.padding(start = 8.dp)) { Text("Cari") }
        }
        OutlinedButton(onOpenCart, Modifier.fillMaxWidth().padding(vertical = 8.dp)) { Text("Lihat keranjang") }
        Loader(submitted, { Repo.market(submitted) }) { page ->
            LazyColumn(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // The notice is the first list item and appears only when the loaded settings
                // report delivery as disabled.
                if (!page.settings.deliveryEnabled) item { Notice("Aplikasi ini hanya fitur informasi. Pemesanan disalurkan ke lokasi mitra.") }
                items(page.locations) { loc ->
                    Card(colors = CardDefaults.cardColors(containerColor = Color(0xFFF7F2E8)), modifier = Modifier.fillMaxWidth()) {
                        Column(Modifier.padding(14.dp)) {
                            Text(loc.name, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                StatusChip(if (loc.isOpen) "Aktif" else "Nonaktif")
                                // The distance is formatted by qtyText and suffixed with km.
                                StatusChip(qtyText(loc.distanceKm) + " km")
                            }
                            // The address is optional, and the 4dp spacer above it is added only
                            // when an address exists.
                            loc.address?.let { Spacer(Modifier.height(4.dp)); Text(it, style = MaterialTheme.typography.bodySmall) }
                            OutlinedButton(onClick = { onOpenLocation(loc.id) }, Modifier.fillMaxWidth().padding(top = 8.dp)) { Text("Lihat komoditas") }
                        }
                    }
                }
                // This item is added after the location items, so when there are no locations the
                // list holds just this message, plus the notice if shown.
                if (page.locations.isEmpty()) item { EmptyState("Belum ada lokasi desa aktif.") }
            }
        }
    }
}

@Composable
fun LocationScreen(locationId: Long, needsLogin: () -> Unit) {
    // One message is shared by every ProductRow on this screen, so the header shows the result of
    // the most recent add from any product.
    var message by remember { mutableStateOf<String?>(null) }
    Loader(locationId, { Repo.location(locationId) }) { location ->
        LazyColumn(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            item {
                Text(location.name, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
                location.address?.let { Text(it, color = Color.Gray) }
                Row { StatusChip(if (location.isOpen) "Aktif" else "Nonaktif"); StatusChip(qtyText(location.distanceKm) + " km") }
                message?.let { Notice(it) }
            }
            // Each row reports its add result through onMessage, which replaces message and
            // recomposes the header.
            items(location.products) { product -> ProductRow(product, needsLogin) { message = it } }
            if (location.products.isEmpty()) item { EmptyState("Komoditas sedang kosong.") }
        }
    }
}

/**
 * Shows one product with an add button that puts quantity 1.0 into the cart per tap.
 */
@Composable
internal fun ProductRow(product: ProductDto, needsLogin: () -> Unit, onMessage: (String) -> Unit) {
    // The scope is bound to this row's composition, so a pending add is cancelled if the row
    // leaves the screen.
    val scope = rememberCoroutineScope()
    Card(Modifier.fillMaxWidth()) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            // The image is drawn only for a non-null, non-blank URL. Otherwise the text column
            // starts at the card's edge.
            product.imageUrl?.takeIf { it.isNotBlank() }?.let { AsyncImage(it, product.name, Modifier.height(56.dp).padding(end = 10.dp), contentScale = ContentScale.Crop) }
            Column(Modifier.weight(1f)) {
                Text(product.name, fontWeight = FontWeight.SemiBold)
                // The unit is appended only when present, giving the formatted price followed by "
                // / " and the unit, or just the price.
                Text(rupiah(product.priceRupiah) + (product.unit?.let { " / $it" } ?: ""))
                product.stock?.let { Text("Stok: ${qtyText(it)}", style = MaterialTheme.typography.bodySmall) }
            }
            Button(onClick = {
                scope.launch {
                    // On success a fixed confirmation is shown. On failure the error text is
                    // shown, and needsLogin is called only if no token is stored.
                    runCatching { Repo.cartAdd(product.id, 1.0) }.fold(
                        { onMessage("Ditambahkan ke keranjang") },
                        { e -> onMessage(msg(e)); if (TokenStore.token == null) needsLogin() },
                    )
                }
            }) { Text("Tambah ke keranjang") }
        }
    }
}

@Composable
fun CartScreen(onCheckoutDone: (Int) -> Unit, needsLogin: () -> Unit) {
    val scope = rememberCoroutineScope()
    // The counter is kept as a MutableState so it can be handed to CartItem, while reload below is
    // the read-only value used as the Loader key.
    val reloadState = remember { mutableStateOf(0) }
    val reload by reloadState
    var showCheckout by remember { mutableStateOf(false) }
    // This flag is true from the confirm tap until the launched checkout finishes. It disables the
    // confirm button and blocks outside dismissal.
    var checkingOut by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }

    // Rincian pesanan
    var deliveryMethod by remember { mutableStateOf("pickup") } // pickup | delivery
    var payment by remember { mutableStateOf("cod") } // cod | transfer
    // Address and note live in CartScreen rather than in the dialog, so they keep their text when
    // the dialog is closed and reopened.
    var deliveryAddress by remember { mutableStateOf("") }
    var note by remember { mutableStateOf("") }

    Loader(reload, { Repo.cart() }) { cart ->
        val total = cart.items.sumOf { (it.priceRupiah * it.quantity).toLong() }
        LazyColumn(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            item { Text("Keranjang", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold) }
            if (cart.items.isEmpty()) item { EmptyState("Keranjang masih kosong.") }
            // CartItem's actions bump reload after each change, so the list and the total are
            // refetched.
            items(cart.items) { item -> CartItem(item, scope, reloadState) }
            // The summary and its checkout button exist only for a non-empty cart, so the dialog
            // cannot be opened from an empty one.
            if (cart.items.isNotEmpty()) item {
                Card(colors = CardDefaults.cardColors(containerColor = Color(0xFFF7F2E8)), modifier = Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(14.dp)) {
                        Text("Ringkasan", fontWeight = FontWeight.Bold)
                        Row { Text("Total"); Spacer(Modifier.weight(1f)); Text(rupiah(total), fontWeight = FontWeight.Bold) }
                        Text("Transaksi berjalan langsung antara anda dan lokasi. Aplikasi ini tidak menyimpan riwayat transaksi.", style = MaterialTheme.typography.bodySmall, color = Color.Gray)
                        Button(onClick = { showCheckout = true }, Modifier.fillMaxWidth().padding(top = 10.dp)) { Text("Lanjut ke rincian") }
                    }
                }
            }
        }
    }

    if (showCheckout) {
        // Tapping the confirm button sets checkingOut and clears the previous error before the
        // request starts. On success the dialog closes and onCheckoutDone receives the number of
        // orders returned. On failure the dialog stays open with the error text shown under the
        // form.
        AlertDialog(
            onDismissRequest = { if (!checkingOut) showCheckout = false },
            title = { Text("Rincian pesanan") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text("Cara menerima", fontWeight = FontWeight.SemiBold)
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Each radio button writes the string value that is later passed to
                        // Repo.checkout, so these literals must match what the API accepts.
                        RadioButton(deliveryMethod == "pickup", { deliveryMethod = "pickup" }); Text("Ambil di lokasi")
                        RadioButton(deliveryMethod == "delivery", { deliveryMethod = "delivery" }); Text("Diantar kurir")
                    }
                    // The address field is hidden for pickup, but its text is kept in
                    // deliveryAddress.
                    if (deliveryMethod == "delivery") OutlinedTextField(deliveryAddress, { deliveryAddress = it }, Modifier.fillMaxWidth(), label = { Text("Alamat pengantaran") })
                    Text("Pembayaran", fontWeight = FontWeight.SemiBold)
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        RadioButton(payment == "cod", { payment = "cod" }); Text("Tunai (COD)")
                        RadioButton(payment == "transfer", { payment = "transfer" }); Text("Transfer")
                    }
                    OutlinedTextField(note, { note = it }, Modifier.fillMaxWidth(), label = { Text("Catatan (opsional)") })
                    // Shows the message from the last failed checkout until the next confirm tap
                    // clears it.
                    error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                }
            },
            confirmButton = {
                Button(
                    enabled = !checkingOut,
                    onClick = {
                        checkingOut = true; error = null
                        scope.launch {
                            // The delivery method is sent as its API value (pickup or delivery),
                            // and the address is sent as an empty string for pickup even if one
                            // was typed before switching.
                            runCatching { Repo.checkout(
                                deliveryMethod,
                                if (deliveryMethod == "delivery") deliveryAddress else "",
                                payment,
                                note,
                            ) }.fold(
                                { orders -> checkingOut = false; showCheckout = false; onCheckoutDone(orders.size) },
                                { e -> error = msg(e); if (TokenStore.token == null) needsLogin() },
                            )
                            // This runs after either branch of fold, so the button is enabled
                            // again after a failure too.
                            checkingOut = false
                        }
                    },
                ) { Text(if (checkingOut) "Membuat pesanan..." else "Kirim pesanan") }
            },
            dismissButton = { TextButton(onClick = { showCheckout = false }) { Text("Batal") } },
        )
    }
}

/**
 * Only ApiException carries a server message, with a generic fallback when that message is null.
 * Any other throwable is reported as a connection failure.
 */
private fun msg(error: Throwable): String =
    if (error is ApiException) error.message ?: "Terjadi kesalahan" else "Tidak dapat terhubung ke server"

/**
 * A full-width card on the theme's secondary container color, used for informational text above a
 * list.
 */
@Composable
private fun Notice(text: String) {
    Card(colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.secondaryContainer), modifier = Modifier.fillMaxWidth()) {
        Text(text, Modifier.padding(12.dp), style = MaterialTheme.typography.bodyMedium)
    }
}

/**
 * One cart line. The decrease, increase and remove buttons get click handlers built from the
 * shared scope, this item and the cart's reload state.
 */
@Composable
private fun CartItem(item: CartItemDto, scope: CoroutineScope, reload: MutableState<Int>) {
    Card(Modifier.fillMaxWidth()) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(item.productName, fontWeight = FontWeight.SemiBold)
                Text(item.locationName, style = MaterialTheme.typography.bodySmall, color = Color.Gray)
                Text(rupiah(item.priceRupiah) + (item.unit?.let { " / $it" } ?: ""))
            }
            TextButton(CartDecreaseClick(scope, item, reload)) { Text("\u2212") }
            // The quantity is formatted with qtyText, the same helper used for stock and distance.
            Text(qtyText(item.quantity))
            TextButton(CartIncreaseClick(scope, item, reload)) { Text("+") }
            TextButton(CartRemoveClick(scope, item, reload)) { Text("Hapus") }
        }
    }
}
