/*
 * Tests the background image upload for an account that has sync access. A helper signs up,
 * creates a "Gear" collection and an item, saves two JPEG files locally and writes their media
 * rows with local paths. startOnlineUntil marks the active network as connected and launches
 * MainActivity, then polls until the pending uploads reach the expected state. The assertions then
 * read WorkManager, the repositories, the local files and the bucket contents held by
 * StandInServer. One test checks the item's primary image after a successful upload and after a
 * delete. The other makes the server reject one image and checks that it stays on the device.
 */
package com.ixvebex.collections.sync

import android.content.Context
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.ixvebex.collections.MainActivity
import com.ixvebex.collections.core.auth.AuthManager
import com.ixvebex.collections.core.auth.AuthState
import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.data.repositories.CollectionPreferencesRepository
import com.ixvebex.collections.core.data.repositories.CollectionsRepository
import com.ixvebex.collections.core.data.repositories.FieldsRepository
import com.ixvebex.collections.core.data.repositories.ItemsRepository
import com.ixvebex.collections.core.data.usecases.collections.CreateCollectionUseCase
import com.ixvebex.collections.core.database.SupabaseClient
import com.ixvebex.collections.core.database.brilefen.BrileFenClient
import com.ixvebex.collections.core.di.DI
import com.ixvebex.collections.start.StandInServerRule
import com.revenuecat.purchases.Purchases
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.providers.builtin.Email
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import server.StandInServer
import server.Reply
import server.storage
import java.io.ByteArrayOutputStream
import java.net.URL
import java.time.Instant
import java.util.UUID

/** J54: with sync access, an item's local images go up to the "images" bucket in the background. */
@RunWith(AndroidJUnit4::class)
class ImageUploadJobTest {
    @get:Rule(order = 0)
    val standIn = StandInServerRule()

    @get:Rule(order = 1)
    val rule = createEmptyComposeRule()

    /**
     * JUnit creates a new instance for each test, so every test gets two new media ids.
     */
    private val mediaIds = List(2) { UUID.randomUUID().toString() }
    /**
     * An 8x8 bitmap compressed as JPEG at quality 90 gives real image bytes for the files.
     */
    private val jpeg = ByteArrayOutputStream().also { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()

    /** A signed-up user's item whose two images are still on the device, as the item form leaves them while offline. */
    private fun itemWithLocalImages() = runBlocking {
        SupabaseClient.client.auth.signUpWith(Email) { email = "upload-${UUID.randomUUID()}@example.com"; password = "secret1" }
        // The current user's id is read below, so the helper waits until the auth state reports
        // Authenticated.
        AuthManager.authState.first { it is AuthState.Authenticated }
        BrileFenClient.connect()
        val create = CreateCollectionUseCase(CollectionsRepository(AuthManager), FieldsRepository(), CollectionPreferencesRepository(AuthManager))
        // A failed result fails the cast here, which stops the test at the step that could not be
        // set up.
        val collectionId = (create("Gear") as Result.Success).data
        val itemId = (DI.createItemUseCase(collectionId, emptyMap(), FieldsRepository().getCollectionFields(collectionId)) as Result.Success).data
        // Each image is stored locally under its collection, item and media id, and its local path
        // is kept for the media row and for later checks.
        val paths = mediaIds.map { DI.localImageRepository().saveImageFromBytes(jpeg, collectionId, itemId, it, "jpg") }
        val media = DI.itemMediaRepository()
        val now = Instant.now().toString()
        // One transaction writes both media rows and the item's image path. The first image is the
        // primary one, with index 0 as its order, and the item points at its local path.
        media.writeTransaction(mediaIds.mapIndexed { i, id ->
            media.createItemMediaSqlQuery(id, collectionId, itemId, null, null, paths[i], i == 0, i.toLong(), AuthManager.getCurrentUser().id, now)
        } + ItemsRepository().updateItemImagePathSqlQuery(itemId, paths[0], now))
        Triple(collectionId, itemId, paths)
    }

    /** Starts the app on a connected network (the upload waits for one) until the upload work has [finished]. */
    private fun startOnlineUntil(finished: () -> Boolean) {
        val connectivity = ApplicationProvider.getApplicationContext<Context>().getSystemService(ConnectivityManager::class.java)!!
        val online = ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        }
        // Robolectric's ConnectivityManager shadow gives the active network internet and validated
        // capabilities, which counts as connected.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, online)
        // use closes the scenario once both waits have passed, so the activity does not stay open
        // after the test.
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.waitUntil(10_000) { rule.onAllNodesWithText("Gear").fetchSemanticsNodes().isNotEmpty() }
            rule.waitUntil(20_000, finished)
        }
    }

    @Test
    fun withSyncAccessTheStartUploadsAnItemsLocalImagesAndPointsTheItemAtItsFirst() {
        // With sync access granted before setup, the upload runs when the app starts.
        Purchases.sharedInstance.grantForTestOnly(subscriptionId = "com.ixvebex.collections.sync:sync-members-3")
        val (collectionId, itemId, localPaths) = itemWithLocalImages()
        startOnlineUntil { runBlocking { DI.itemMediaRepository().getPendingUploadItemMedia() }.isEmpty() }

        // get() blocks on WorkManager's future, and at least one run tagged ImageUploadWorker has
        // to have succeeded.
        val uploads = WorkManager.getInstance(ApplicationProvider.getApplicationContext()).getWorkInfosByTag("ImageUploadWorker").get()
        assertTrue(uploads.any { it.state == WorkInfo.State.SUCCEEDED })
        // Remote paths take the form collection/item/media.jpg, for example "c/i/m.jpg" for
        // collection "c", item "i" and media "m".
        val remotePaths = mediaIds.map { "$collectionId/$itemId/$it.jpg" }
        assertEquals(remotePaths[0], runBlocking { ItemsRepository().getItemById(itemId)!!.item.imagePath })
        assertEquals(remotePaths.toSet(), runBlocking { DI.itemMediaRepository().getItemMediaByItemId(itemId) }.map { it.path }.toSet())
        // After the upload, getLocalFile returns null for both local paths, so the local copies
        // are gone.
        assertEquals(listOf(null, null), localPaths.map { DI.localImageRepository().getLocalFile(it) })
        // The bucket holds each image, served back at its public URL.
        for (path in remotePaths) {
            // The server's storage is keyed by the bucket name followed by the path; getValue
            // throws if an image is missing.
            val stored = StandInServer.shared().storage.getValue("images/$path").bytes
            assertArrayEquals(stored, URL(DI.mediaStorageRepository().getImageUrlSync(path)).readBytes())
        }
        // Removing the primary image deletes it from the bucket and the item points at the other.
        assertTrue(runBlocking { DI.deleteImageAndMediaUseCase(mediaIds[0], remotePaths[0], itemId) } is Result.Success)
        // Only keys holding this collection's id are compared, so objects left by other tests do
        // not matter.
        assertEquals(setOf("images/${remotePaths[1]}"), StandInServer.shared().storage.keys.filter { collectionId in it }.toSet())
        assertEquals(remotePaths[1], runBlocking { ItemsRepository().getItemById(itemId)!!.item.imagePath })
    }

    /** An upload that fails leaves the image on the device, still waiting for a later run. */
    @Test
    fun anImageWhoseUploadFailsStaysOnTheDeviceForALaterRun() {
        Purchases.sharedInstance.grantForTestOnly(subscriptionId = "com.ixvebex.collections.sync:sync-members-3")
        val (collectionId, itemId, localPaths) = itemWithLocalImages()
        // The bucket answers the first image's upload with an error.
        StandInServer.shared().route("POST", "/storage/v1/object/images/$collectionId/$itemId/${mediaIds[0]}.jpg") {
            Reply.json(buildJsonObject { put("statusCode", "400"); put("error", "InvalidRequest"); put("message", "The upload failed") }, 400)
        }
        // The wait ends when the failed image is the only one still pending, which shows the
        // second upload went through.
        startOnlineUntil { runBlocking { DI.itemMediaRepository().getPendingUploadItemMedia() }.map { it.id } == listOf(mediaIds[0]) }

        // The local file of the failed image still exists, so a later run can upload it again.
        assertTrue(DI.localImageRepository().getLocalFile(localPaths[0])!!.exists())
    }
}
