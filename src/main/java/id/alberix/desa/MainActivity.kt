/*
 * Hosts the app's whole UI. The activity reads an optional "tab" extra, applies a green Material
 * theme and hands that value to DesaRoot. DesaRoot keeps an integer session: 0 shows the login or
 * registration screen, 1 follows login or registration, and 2 follows the demo choice. Once
 * session is nonzero, it loads the auth config from Repo and may ask for notification permission.
 * It then shows a scaffold with a top bar, a five-tab bottom bar and a NavHost holding every
 * route. Any route can call onLoginRequired to set session back to 0 and return to login, and
 * titleFor turns the current route pattern into the top bar title.
 */
package id.alberix.desa

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.DirectionsBike
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.ReceiptLong
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Shapes
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import id.alberix.desa.data.Repo
import id.alberix.desa.data.TokenStore
import id.alberix.desa.ui.LoginScreen
import id.alberix.desa.ui.RegisterScreen
import kotlinx.coroutines.flow.first

class MainActivity : ComponentActivity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Read once when the activity is created. DesaRoot acts only on the value "orders" and ignores
    // any other value or a missing extra.
    val startTab = intent?.getStringExtra("tab")
    setContent {
      // Only the medium and large shape slots are overridden. The other shape slots keep the
      // Material 3 defaults.
      MaterialTheme(
          colorScheme = DesaScheme,
          shapes =
              Shapes(
                  medium = RoundedCornerShape(16.dp),
                  large = RoundedCornerShape(20.dp),
              ),
      ) {
        DesaRoot(startTab)
      }
    }
  }
}

/**
 * Used as the primary color, so it fills the top bar and sets selected colors in the navigation
 * bar.
 */
private val DesaGreen = Color(0xFF14652E)
/**
 * Any color role not listed here keeps the light-scheme default from lightColorScheme.
 */
private val DesaScheme = lightColorScheme(
    primary = DesaGreen,
    onPrimary = Color.White,
    primaryContainer = Color(0xFFD9EDDD),
    onPrimaryContainer = Color(0xFF0B3D1B),
    secondary = Color(0xFF2E7D32),
    secondaryContainer = Color(0xFFF3E5C3),
    onSecondaryContainer = Color(0xFF4A3808),
    background = Color(0xFFF6F9F6),
    surface = Color.White,
    surfaceVariant = Color(0xFFE7EFE7),
)

/**
 * The order of this list is the left-to-right order of the bottom bar. Each route must equal a
 * composable route in the NavHost. These routes also count as top-level, so the top bar hides its
 * back arrow on them.
 */
private val Tabs = listOf(
    Tab("home", "Beranda", Icons.Default.Home),
    Tab("market", "Pasar", Icons.Default.Storefront),
    Tab("orders", "Pesanan", Icons.Default.ReceiptLong),
    Tab("courier", "Kurir", Icons.Default.DirectionsBike),
    Tab("account", "Akun", Icons.Default.Person),
)

/**
 * Session values: 0 means signed out, 1 means signed in, and 2 means demo mode. LoginScreen's
 * onDemo is the only path to 2, and any nonzero value unlocks the navigation UI.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DesaRoot(startTab: String?) {
    // Starts at 1 when a token is already stored, so a returning user skips login. Because this
    // uses plain remember, the value is recomputed from TokenStore.token whenever the activity is
    // recreated.
    var session by remember { mutableStateOf(if (TokenStore.token != null) 1 else 0) }
    // Izin notifikasi (POST_NOTIFICATIONS) wajib di Android 13+.
    val ctx = LocalContext.current
    // The callback is empty, so the grant result is not used. Denying the permission changes
    // nothing in this screen.
    val notifLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { }
    // Runs again every time session changes, for example 0→1 after login or 0→2 for demo. When
    // session is 0, both checks below are false and the block does nothing.
    LaunchedEffect(session) {
        if (session > 0) {
            // Kegagalan memuat konfigurasi diabaikan.
            try {
                // Called in the same coroutine before the permission check, so the permission
                // request comes after this call returns or throws.
                Repo.authConfig()
            } catch (e: Exception) {
            }
        }
        // The request goes out only on API 33+ and only while the permission is not yet granted.
        // If the user denied it, logging out and back in asks again.
        if (session > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(ctx, Manifest.permission.POST_NOTIFICATIONS) !=
            PackageManager.PERMISSION_GRANTED
        ) notifLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
    }

    // Returning before the NavHost is built means the nav controller only exists while signed in.
    // After a logout and login, a fresh controller starts at "home".
    if (session == 0) {
        // This state sits inside the signed-out branch, so it is dropped when the user signs in.
        // After a later logout, the login form shows first rather than registration.
        var showRegister by remember { mutableStateOf(false) }
        if (showRegister) {
            // Registration and login both lead to session 1, while demo leads to 2. Any of these
            // changes causes recomposition into the signed-in UI below.
            RegisterScreen(onRegister = { session = 1 }, onShowLogin = { showRegister = false })
        } else {
            LoginScreen(
                onLogin = { session = 1 },
                onDemo = { session = 2 },
                onShowRegister = { showRegister = true },
            )
        }
        return
    }

    val nav = rememberNavController()
    // Observed as state, so the title, the selected tab and the startTab wait below all react to
    // navigation.
    val backStack by nav.currentBackStackEntryAsState()
    // This is the route pattern, not the filled path. For example, an open order gives
    // "order/{id}", which is why titleFor matches by prefix.
    val route = backStack?.destination?.route
    // Passed to routes that need an account. Setting session to 0 removes the NavHost and shows
    // the login screen again.
    val onLoginRequired: () -> Unit = { session = 0 }

    // Langsung ke tab pesanan bila startTab memintanya.
    LaunchedEffect(startTab) {
        // Navigates on top of "home", so Back returns to home. It fires again only if startTab
        // changes. It waits for the NavHost's graph, which is set when the Scaffold lays it out.
        if (startTab == "orders") {
            snapshotFlow { backStack }.first { it != null }
            // Plain navigate with no popUpTo, so "home" stays beneath "orders" in the back stack.
            nav.navigate("orders")
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(titleFor(route), fontWeight = FontWeight.SemiBold) },
                actions = {
                    if (Tabs.none { it.route == nav.currentBackStackEntry?.destination?.route } &&
                        nav.previousBackStackEntry != null
                    ) {
                        // Shown only on non-tab destinations that have an entry behind them, such
                        // as "order/{id}" opened from "orders". The five tab roots never show it.
                        // Tapping it pops one entry.
                        IconButton(onClick = { nav.popBackStack() }) {
                            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Kembali")
                        }
                    }
                    IconButton(onClick = { nav.navigate("notifications") { launchSingleTop = true } }) {
                        // The notifications button next to this icon navigates with
                        // launchSingleTop. Tapping it while already on "notifications" does not
                        // stack a second copy.
                        RootComposables.notificationsIcon()
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.primary,
                    titleContentColor = MaterialTheme.colorScheme.onPrimary,
                    actionIconContentColor = MaterialTheme.colorScheme.onPrimary,
                ),
            )
        },
        bottomBar = {
            NavigationBar(containerColor = MaterialTheme.colorScheme.surface) {
                // A tab is highlighted only when the current route equals its route exactly. On a
                // detail route such as "order/{id}", no tab is selected.
                Tabs.forEach { tab ->
                    val selected = route == tab.route
                    NavigationBarItem(
                        selected = selected,
                        onClick = {
                            nav.navigate(tab.route) {
                                // Switching tabs pops everything above "home" and saves the popped
                                // entries' state. Going Back from any tab therefore lands on home.
                                popUpTo(nav.graph.startDestinationId) { saveState = true }
                                // Reselecting the tab that is already on top does not push a
                                // duplicate entry.
                                launchSingleTop = true
                                // Returning to a tab restores the state saved when it was popped,
                                // so a tab reopens where the user left it.
                                restoreState = true
                            }
                        },
                        icon = { Icon(tab.icon, contentDescription = tab.label) },
                        label = { Text(tab.label) },
                    )
                }
            }
        },
    ) { padding ->
        NavHost(navController = nav, startDestination = "home", modifier = Modifier.padding(padding)) {
            // "home" is the NavHost start destination, so it is also the target of
            // nav.graph.startDestinationId in the tab clicks above.
            composable("home") { HomeRoute(nav, onLoginRequired) }
            composable("news/{slug}", arguments = listOf(navArgument("slug") { type = NavType.StringType })) {
                // Null when the slug is missing. newsRoute handles that case.
                RootComposables.newsRoute(this, it)
            }
            // LettersRoute(nav) returns a composable function. It is invoked with this route's
            // AnimatedContentScope and back stack entry, the same call shape as the
            // RootComposables lambdas.
            composable("letters") { LettersRoute(nav)(this, it) }
            composable("letter-form") { LetterFormRoute(nav) }
            composable("domicile") { DomicileRoute(nav) }
            composable("domicile-form") { DomicileFormRoute(nav) }
            composable("apbdes") { RootComposables.apbdesRoute(this, it) }
            composable("market") { MarketRoute(nav, onLoginRequired) }
            // The route declares a Long "id", but only onLoginRequired is passed to LocationRoute
            // here.
            composable("location/{id}", arguments = listOf(navArgument("id") { type = NavType.LongType })) {
                LocationRoute(onLoginRequired)
            }
            composable("cart") { CartRoute(nav, onLoginRequired) }
            composable("orders") { OrdersRoute(nav, onLoginRequired) }
            composable("order/{id}", arguments = listOf(navArgument("id") { type = NavType.LongType })) {
                // navArgument always fills "id" for this LongType route.
                RootComposables.orderRoute(this, it)
            }
            composable("courier") { CourierOrLoginRoute(nav, onLoginRequired) }
            composable("notifications") { NotificationsOrLoginRoute(onLoginRequired) }
            // The trailing lambda also sets session to 0. That removes the NavHost and returns to
            // the login screen, the same effect as onLoginRequired.
            composable("account") { AccountOrLoginRoute(nav, onLoginRequired) { session = 0 } }
            composable("self-data") { SelfDataRoute(onLoginRequired)(this, it) }
            composable("profile") { ProfileRoute(onLoginRequired)(this, it) }
            composable("family") { FamilyRoute(onLoginRequired)(this, it) }
            composable("kyc") { KycRoute(nav, onLoginRequired)(this, it) }
            composable("posyandu-family") { PosyanduFamilyRoute(onLoginRequired)(this, it) }
            composable("verification") { VerificationRoute(onLoginRequired)(this, it) }
            // Pejabat desa: telaah & keputusan permohonan surat + domisili.
            composable("official-letters") { OfficialLettersRoute(nav)(this, it) }
            composable("official-letter/{id}", arguments = listOf(navArgument("id") { type = NavType.LongType })) {
                LetterDetailRoute(nav)(this, it)
            }
            // Siapkan naskah surat untuk sebuah permohonan.
            composable("official-prepare/{requestId}", arguments = listOf(navArgument("requestId") { type = NavType.LongType })) {
                PrepareLetterRoute(nav)(this, it)
            }
            composable("official-domicile") { RootComposables.officialDomicileRoute(this, it) }
            composable("identity-reviews") { IdentityReviewsRoute(nav)(this, it) }
            // Two path arguments are declared. "kind" is a string and "id" is a Long, for example
            // "identity-review/{kind}/{id}".
            composable("identity-review/{kind}/{id}", arguments = listOf(navArgument("kind") { type = NavType.StringType }, navArgument("id") { type = NavType.LongType })) {
                IdentityReviewDetailRoute(nav)(this, it)
            }
            composable("nonpermanent") { RootComposables.nonpermanentRoute(this, it) }
            composable("courier-rec") { RootComposables.courierRecRoute(this, it) }
            composable("cadre-posts") { CadrePostsRoute(nav)(this, it) }
            composable("cadre-stats") { RootComposables.cadreStatsRoute(this, it) }
            composable("cadre-post/{id}", arguments = listOf(navArgument("id") { type = NavType.LongType })) {
                CadrePostRoute(nav)(this, it)
            }
            // Both path arguments are declared as Long, but the back stack entry is not passed to
            // CadreParticipantRoute.
            composable(
                "cadre-participant/{postId}/{participantId}",
                arguments = listOf(
                    navArgument("postId") { type = NavType.LongType },
                    navArgument("participantId") { type = NavType.LongType },
                ),
            ) { CadreParticipantRoute(nav) }
            composable(
                "cadre-visit/{postId}/{participantId}/{correctId}",
                arguments = listOf(
                    navArgument("postId") { type = NavType.LongType },
                    navArgument("participantId") { type = NavType.LongType },
                    navArgument("correctId") { type = NavType.LongType },
                ),
            ) { CadreVisitRoute(nav) }
        }
    }
}

/**
 * Branch order matters because several prefixes overlap. Exact names must be tested before the
 * prefix that also matches them. A null route, and "home", fall through to the app name.
 */
private fun titleFor(route: String?): String = when {
    // The pattern is "news/{slug}", so a prefix test is needed.
    route?.startsWith("news") == true -> "Berita Desa"
    route == "letters" -> "Surat Saya"
    route == "domicile" -> "Domisili Saya"
    route == "market" -> "Pasar Warga"
    route?.startsWith("location") == true -> "Detail Usaha"
    route == "cart" -> "Keranjang"
    route == "orders" -> "Pesanan"
    // This runs after the exact "orders" check. Swapping the two would title the orders tab
    // "Detail Pesanan".
    route?.startsWith("order") == true -> "Detail Pesanan"
    route == "courier" -> "Kurir Desa"
    route == "notifications" -> "Notifikasi"
    route == "account" -> "Akun Saya"
    route == "apbdes" -> "Transparansi APBDes"
    route == "posyandu-family" -> "Posyandu Keluarga"
    route == "profile" -> "Data Pribadi"
    route == "self-data" -> "Data Lainnya"
    route == "family" -> "Kartu Keluarga"
    route == "kyc" -> "Verifikasi Identitas (KYC)"
    route == "verification" -> "Verifikasi WhatsApp"
    route == "letter-form" -> "Ajukan Surat"
    route == "domicile-form" -> "Ajukan Pindah Domisili"
    route == "official-letters" -> "Persetujuan Surat"
    // The exact "official-letters" check above keeps the list screen from matching this prefix.
    route?.startsWith("official-letter") == true -> "Proses Surat"
    route?.startsWith("official-prepare") == true -> "Siapkan Naskah Surat"
    route == "official-domicile" -> "Persetujuan Domisili"
    route == "identity-reviews" -> "Telaah Identitas Warga"
    // This prefix would also match "identity-reviews", so the exact check above must come first.
    route?.startsWith("identity-review") == true -> "Telaah Identitas"
    route == "nonpermanent" -> "Penduduk Tidak Tetap"
    route == "courier-rec" -> "Rekomendasi Kurir"
    route == "cadre-posts" -> "Posyandu Kader"
    route == "cadre-stats" -> "Rekap Posyandu"
    // "cadre-posts" starts with "cadre-post" too. It is caught by its exact branch above, so only
    // "cadre-post/{id}" reaches here.
    route?.startsWith("cadre-post") == true -> "Kelola Pos"
    route?.startsWith("cadre-participant") == true -> "Data Peserta"
    route?.startsWith("cadre-visit") == true -> "Catat Kunjungan"
    else -> "Desa Alberix"
}
