package id.alberix.desa.ui

import androidx.compose.runtime.MutableState

import id.alberix.desa.data.Repo
import id.alberix.desa.data.WaChallengeDto

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

// Checks the challenge status once after a short wait while the WA message is pending; bumps the reload counter once it is used.
internal class VerificationStatusPoll(
    private val activeChallenge: WaChallengeDto?,
    private val challengeState: MutableState<String?>,
    private val reload: MutableState<Int>,
) : suspend (CoroutineScope) -> Unit {
    /**
     * activeChallenge is fixed for each instance, so checking again requires launching a new poll.
     */
    override suspend fun invoke(
        coroutineScope: CoroutineScope,
    ) {
        // Without a challenge there is nothing to poll.
        val c = activeChallenge ?: return
        // Only these three in-flight states are polled; any other state, such as "used", stops
        // here with no network call.
        if (challengeState.value !in listOf("waiting_message", "sending", "delivery_uncertain")) return
        // One check after 4 s per launch, not a loop.
        delay(4_000)
        try {
            // challengeState may have changed during the 4 s delay, so the comparison below uses
            // its current value.
            val live = Repo.waChallengeStatus(c.challengeId)
            // Writes only on change to avoid an extra recomposition from the same value.
            if (live.state != challengeState.value) challengeState.value = live.state
            // Only "used" triggers a reload; the other states only update challengeState.
            if (live.state == "used") {
                // Counter bump tells observers to refetch once the challenge is consumed.
                reload.value = reload.value + 1
            }
        } catch (e: Exception) {
            // status lookup failed; keep the current state
        }
    }
}
