/*
 * Checks the InMobi adapter's SDK initialization through the shared await helper. Extras without
 * an account id fail as invalid server extras, and an account id the SDK rejects fails as an
 * initialization error whose message quotes it. A valid id succeeds and leaves the SDK
 * initialized.
 */
package io.cloudx.adapter.inmobi

import io.cloudx.adapter.await
import io.cloudx.adapter.extras

import com.inmobi.sdk.InMobiSdk

import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.internal.util.CXResult

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class InitializeSdkTest {
    private val context = RuntimeEnvironment.getApplication()

    private fun init(vararg pairs: Pair<String, String?>) = await { initializeSdk(extras(*pairs), true, context) }

    @Test
    fun initializesAfterTheCallbackAndRejectsBadAccounts() {
        assertEquals(CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS, init("partner_name" to "tp").failureOrNull()?.code)
        val error = init("account_id" to "bad id").failureOrNull()
        assertEquals(CloudXErrorCode.ADAPTER_INITIALIZATION_ERROR, error?.code)
        assertEquals("Invalid account id: 'bad id'", error?.message)

        // await drives the looper until the SDK's callback runs, so the result is compared only
        // after initialization finishes.
        assertEquals(CXResult.Success(Unit), init("account_id" to "acc-1", "partner_name" to "tp"))
        assertTrue(InMobiSdk.isSDKInitialized())
        // Once initialized, the account id is no longer needed; the partner name is still taken.
        assertEquals(CXResult.Success(Unit), init("partner_name" to "tp2"))
        // The initializer's stored partner name must now be the newer value, replacing tp.
        assertEquals("tp2", Initializer.partnerName)
    }
}
