/*
 * Compose screens and shared pieces for the home feed, a news detail page, lists of letter and
 * domicile requests, and an APBDes summary card and page. Each screen remembers a suspend lambda
 * that calls Repo, and passes it with a string key to Loader. Loader's content lambda receives the
 * loaded value and builds the layout. HomeScreen takes navigation callbacks and hands them down to
 * the shortcut, summary and news cards, so nothing in this file navigates by itself. The two list
 * screens follow one pattern: a header, an empty-state message when there are no entries, then one
 * card per entry.
 */
package id.alberix.desa.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import id.alberix.desa.data.HomeData
import id.alberix.desa.data.NewsItem
import id.alberix.desa.data.Repo
import id.alberix.desa.data.rupiah

@Composable
fun HomeScreen(onOpenNews: (String) -> Unit, onOpenLetters: () -> Unit, onOpenDomicile: () -> Unit, onOpenMarket: () -> Unit, onOpenApbdes: () -> Unit) {
    // remember with no keys keeps the same lambda instance for the life of this composition, so
    // Loader gets a stable loader instead of a new one on every recomposition.
    val load = remember { suspend { Repo.home() } }
    Loader("home", load) { home ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // HomeCardItem(home) returns a function that is then called with this item's
            // LazyItemScope. HomeShortcutRow on the next line is used the same way.
            item { HomeCardItem(home)(this) }
            item { HomeShortcutRow(onOpenLetters, onOpenDomicile, onOpenMarket)(this) }
            // The item is added only when budget data exists, so no empty list entry is created.
            // ApbdesSummary repeats the null check for callers that skip this guard.
            if (home.apbdes != null) item { ApbdesSummary(home, onOpenApbdes) }
            item { SectionTitle("Berita Terbaru") }
            val news = home.news
            // News entries are addressed by index with no key, so each item's identity follows its
            // position in the list.
            items(news.size) { index ->
                val entry = news[index]
                NewsCard(entry) { onOpenNews(entry.slug) }
            }
            // This comes after the items block, which adds nothing for an empty list, so the
            // message sits directly under the news heading.
            if (home.news.isEmpty()) item { EmptyState("Berita resmi belum tersedia.") }
            item { SectionTitle("Layanan Warga") }
        }
    }
}

/**
 * The label comes first but is drawn second: value is shown large and bold, label small below it.
 */
@Composable internal fun StatBlock(label: String, value: String) {
    Column(Modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Text(
            value,
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.Bold,
            color = MaterialTheme.colorScheme.onPrimary
        )
        // Both texts use onPrimary, so the block is readable only when placed on a
        // primary-coloured surface.
        Text(label, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onPrimary)
    }
}

/**
 * The clickable is appended to the caller's modifier, so any size or weight passed in applies to
 * the whole tappable card. Inside, the column fills that width and centres the emoji above the
 * label.
 */
@Composable internal fun ShortcutCard(emoji: String, label: String, modifier: Modifier = Modifier, onClick: () -> Unit) =
    Card(modifier.clickable(onClick = onClick)) {
        Column(
            Modifier.padding(vertical = 14.dp).fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            Text(text = emoji, style = MaterialTheme.typography.headlineSmall)
            Text(text = label, style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.SemiBold)
        }
    }

@Composable fun ApbdesScreen() {
    val load = remember { suspend { Repo.home() } }
    // Uses the same Repo.home() source as HomeScreen under its own key "apbdes". The content shows
    // a title and a fixed description text.
    Loader("apbdes", load) {
        Column(Modifier.fillMaxSize().padding(16.dp)) {
            PageTitle("APBDes")
            Text(
                "Perbandingan anggaran dan realisasi APBDes dapat dipantau berdasarkan data publik desa.",
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }
}

@Composable fun NewsCard(news: NewsItem, onClick: () -> Unit) = Card(Modifier.fillMaxWidth().clickable(onClick = onClick)) {
    Column {
        // The image appears only for a non-blank URL and is cropped to fill the full width at 160
        // dp high. Cards without an image start directly with the text block.
        if (!news.imageUrl.isNullOrBlank()) AsyncImage(
            model = news.imageUrl,
            contentDescription = news.title,
            modifier = Modifier.fillMaxWidth().height(160.dp),
            contentScale = ContentScale.Crop
        )
        Column(Modifier.padding(14.dp)) {
            Text(news.title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
            // take(10) keeps the first ten characters, so a longer timestamp string is cut to that
            // length and a shorter one is shown whole.
            if (!news.publishedAt.isNullOrBlank()) Text(
                news.publishedAt.take(10),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            // The excerpt is capped at three lines so a long summary cannot stretch the card.
            if (!news.excerpt.isNullOrBlank()) Text(
                news.excerpt,
                style = MaterialTheme.typography.bodyMedium,
                maxLines = 3
            )
        }
    }
}

@Composable fun NewsDetailScreen(slug: String) {
    // remember is keyed on slug and the same slug is the Loader key, so both the loader and its
    // key change together when another article is opened.
    val load = remember(slug) { suspend { Repo.newsDetail(slug) } }
    Loader(slug, load) { item ->
        Column(Modifier.fillMaxSize().padding(16.dp)) {
            PageTitle(item.title)
            // A null body is shown as empty text under the title.
            Text(item.body ?: "", style = MaterialTheme.typography.bodyLarge)
        }
    }
}

@Composable fun LettersScreen(onCreateNew: () -> Unit) {
    val load = remember { suspend { Repo.letters() } }
    Loader("letters", load) { letters ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            item { LettersHeader(onCreateNew) }
            // The header is added first, even for an empty list. Because items() adds nothing when
            // the list is empty, the screen shows either this message or the letter cards, never
            // both.
            if (letters.isEmpty()) item { EmptyState("Permohonan surat warga akan muncul di sini.") }
            items(letters.size) { index ->
                val letter = letters[index]
                Card(Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(14.dp)) {
                        Text(letter.title, style = MaterialTheme.typography.titleMedium)
                        Text(letter.subtitle, style = MaterialTheme.typography.bodySmall)
                    }
                }
            }
        }
    }
}

@Composable fun DomicileScreen(onCreateNew: () -> Unit) {
    val load = remember { suspend { Repo.domicile() } }
    Loader("domicile", load) { items ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            item { DomicileHeader(onCreateNew) }
            // Same ordering as LettersScreen: header, then either this message or the request
            // cards.
            if (items.isEmpty()) item { EmptyState("Permohonan domisili/SKTM warga akan muncul di sini.") }
            items(items.size) { index ->
                val domicile = items[index]
                Card(Modifier.fillMaxWidth()) {
                    Row(Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
                        // weight(1f) gives the title column all the width the status badge does
                        // not need. The end padding keeps an 8 dp gap before the badge.
                        Column(Modifier.weight(1f).padding(end = 8.dp)) {
                            Text(domicile.title, style = MaterialTheme.typography.titleMedium)
                            Text(domicile.subtitle, style = MaterialTheme.typography.bodySmall)
                        }
                        // The status is drawn as a small chip at its natural width, on the primary
                        // container colour.
                        Card(colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.primaryContainer)) {
                            Text(
                                domicile.status,
                                Modifier.padding(horizontal = 10.dp, vertical = 6.dp),
                                style = MaterialTheme.typography.labelSmall,
                                fontWeight = FontWeight.SemiBold
                            )
                        }
                    }
                }
            }
        }
    }
}

/** Ringkasan APBDes di beranda; ketuk untuk membuka halaman transparansi APBDes. */
@Composable fun ApbdesSummary(home: HomeData, onOpenApbdes: () -> Unit) {
    // Returns without drawing anything when there is no budget data.
    val apbdes = home.apbdes ?: return
    Card(Modifier.fillMaxWidth().clickable(onClick = onOpenApbdes)) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text("APBDes ${apbdes.year}", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
            // Each line shows the realised amount first and the budgeted amount second, both
            // passed through rupiah.
            Text("Pendapatan: ${rupiah(apbdes.pendapatanRealisasi)} dari ${rupiah(apbdes.pendapatanAnggaran)}", style = MaterialTheme.typography.bodySmall)
            Text("Belanja: ${rupiah(apbdes.belanjaRealisasi)} dari ${rupiah(apbdes.belanjaAnggaran)}", style = MaterialTheme.typography.bodySmall)
        }
    }
}

/** Judul halaman (judul berita, nama halaman). */
@Composable fun PageTitle(text: String) =
    Text(text, Modifier.padding(bottom = 8.dp), style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)

@Composable fun LettersHeader(onCreateNew: () -> Unit) = Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
    // weight(1f) lets the description take the remaining row width and wrap, so the button keeps
    // its full size at the end of the row.
    Text("Surat keterangan dari desa dan statusnya.", Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
    Button(onClick = onCreateNew) { Text("Ajukan Surat") }
}

@Composable fun DomicileHeader(onCreateNew: () -> Unit) = Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
    // Same layout as LettersHeader; only the description and button text differ.
    Text("Pindah domisili ke RT lain di desa.", Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
    Button(onClick = onCreateNew) { Text("Ajukan Pindah") }
}
