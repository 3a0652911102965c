/*
 * Keeps the shop state (inventory, donations sent and received, claims in progress, or a load
 * error) and moves it through each server call. Public methods dispatch an Action through action,
 * and each Action maps the current ShopData to the next, returning null when there is no model
 * yet. Item lists load through getItemsCache, which holds at most one running request and is
 * reused until lastUpdate ages past localCacheLifetimeInMillis. Donation, claim and purchase
 * methods change the loaded lists in place, some optimistically before the server answers, and
 * accept or reject results are also pushed to registered listeners on the main thread.
 */
package com.sellerex.id.util.storage

import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdShopItem
import com.sellerex.id.model.IdShopItemStatus
import com.sellerex.id.model.IdShopItems
import com.sellerex.id.util.Either
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.util.PromiseCache
import com.sellerex.id.util.runInMainThread
import com.sellerex.id.util.subscribe
import com.sellerex.id.util.success

import java.util.WeakHashMap

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

internal class ShopStorage : Storage<ShopData>() {

    /**
     * Milliseconds a loaded list stays fresh; getShopItems serves the stored list without a
     * request while it is younger than this.
     */
    var localCacheLifetimeInMillis: Long = 10000

    /**
     * Time the last fetch started, not finished; 0 makes the first getShopItems go to the server.
     */
    private var lastUpdate: Long = 0
    /**
     * True once more than the lifetime has passed since lastUpdate: with lastUpdate 1000 and
     * lifetime 10000, it is false at 11000 and true at 11001.
     */
    private val shouldRefreshFromServer: Boolean
        get() = System.currentTimeMillis() - localCacheLifetimeInMillis > lastUpdate

    /**
     * Used as a weak set: only the keys matter and the value 0 is never read, so a listener kept
     * nowhere else can be collected without being removed.
     */
    private val shopItemChangedListeners = WeakHashMap<ShopItemChangedListener, Int>()
    interface ShopItemChangedListener {
        fun shopItemChanged(itemId: String, status: IdShopItemStatus)
    }

    fun addShopItemChangedListener(listener: ShopItemChangedListener) {
        synchronized(shopItemChangedListeners) { shopItemChangedListeners[listener] = 0 }
    }

    /**
     * Copies the listeners under the lock and calls them outside it on the main thread, so a
     * callback that adds a listener does not change the map while it is iterated.
     */
    private fun updateShopItem(id: String, newStatus: IdShopItemStatus) {
        runInMainThread {
            val observers = synchronized(shopItemChangedListeners) { shopItemChangedListeners.keys.toList() }
            observers.forEach { it.shopItemChanged(id, newStatus) }
        }
    }

    /**
     * A stored error leaves localResult null, so an error state always goes to the server, as does
     * a stale list.
     */
    fun getShopItems(): Deferred<IdShopItems> {
        val localResult = state?.shopItems?.left

        return if (!shouldRefreshFromServer && localResult != null) {
            CompletableDeferred(localResult)
        } else {
            // All callers use the same key and so share one request while it is in flight.
            getItemsCache.get("")
        }
    }

    fun purchasesReceived(shopItems: List<IdShopItem>) = action(Action.PurchasesReceived(shopItems))

    fun donationAccepted(id: String) = action(Action.DonationAccepted(id))

    fun donationRejected(id: String) = action(Action.DonationRejected(id))

    fun donationReceived(shopItem: IdShopItem) = action(Action.DonationReceived(shopItem))

    /**
     * Adds a DonateInProgress entry before the request; on success Donated moves the item from
     * inventory to donationsSent, errors change no list, and the third callback dispatches
     * DonateDone to remove the same entry.
     */
    fun donate(game: String, type: IdShopItem.Type, scid: String): Deferred<IdShopItem> {
        action(Action.Donate(game, type, scid))
        val promise = SupercellId.sharedServices.inventoryApi.donateShopItem(game, type, scid)
        promise.subscribe({
            action(Action.Donated(it))
        }, {
            // ignore the error here
        }, {
            action(Action.DonateDone(game, type, scid))
        })
        return promise
    }

    /**
     * Optimistic: the item leaves donationsReceived at once; success puts the server's returned
     * item into inventory and tells listeners its new status, failure puts the original item back.
     */
    fun acceptDonation(shopItem: IdShopItem): Deferred<IdShopItem> {
        // mark item as "in progress"
        action(Action.DonationReceivedInProgress(shopItem))

        val promise = SupercellId.sharedServices.inventoryApi.acceptDonation(shopItem)
        promise.subscribe({
            action(Action.AcceptDonation(it))
            // Uses the id and status from the server's response, not from the argument.
            updateShopItem(it.id, it.status)
        }, {
            // revert item to original state
            action(Action.RollbackDonationReceivedInProgress(shopItem))
        })
        return promise
    }

    /**
     * Same optimistic flow as acceptDonation, but on success listeners are told the item is
     * Available and nothing is added to inventory.
     */
    fun rejectDonation(shopItem: IdShopItem): Deferred<Boolean> {
        // mark item as "in progress"
        action(Action.DonationReceivedInProgress(shopItem))

        val promise = SupercellId.sharedServices.inventoryApi.rejectDonation(shopItem)
        promise.subscribe({
            action(Action.RejectDonation(shopItem))
            updateShopItem(shopItem.id, IdShopItemStatus.Available)
        }, {
            // revert item to original state
            action(Action.RollbackDonationReceivedInProgress(shopItem))
        })
        return promise
    }

    /**
     * Assigned in init because the loader lambda refers to the cache itself to clear it.
     */
    private lateinit var getItemsCache: PromiseCache<IdShopItems>

    init {
        // The loader clears any stored error, stamps lastUpdate, starts the request and returns it
        // so every waiting caller gets the same Deferred.
        getItemsCache = PromiseCache<IdShopItems> {
            action(Action.ClearError)

            lastUpdate = System.currentTimeMillis()

            val shopItems = SupercellId.sharedServices.inventoryApi.getShopItems()
            shopItems.subscribe({ items ->
                action(Action.ResetTo(items))
                // Clearing after the request settles makes the next get start a new request
                // instead of returning this finished one.
                getItemsCache.clear()
            }, { e ->
                val error = NormalizedError.from(e)
                action(Action.SetError(error))
                // Also cleared on failure so a later call can retry.
                getItemsCache.clear()
            })
            shopItems
        }
    }

    /**
     * Only after the server accepts does ClaimInProgress move the item from inventory into
     * claimsInProgress; a failed call leaves the state unchanged.
     */
    fun claim(productId: String): Deferred<IdShopItem> {
        val promise = SupercellId.sharedServices.inventoryApi.claimShopItem(productId)
        promise.success {
            action(Action.ClaimInProgress(it))
        }
        return promise
    }

    /**
     * On success drops every claim in progress whose claimToken matches.
     */
    fun completeClaim(claimToken: String): Deferred<Boolean> {
        val promise = SupercellId.sharedServices.inventoryApi.completeClaim(claimToken)
        promise.success {
            action(Action.ClaimCompleted(claimToken))
        }
        return promise
    }

    /**
     * Replaces the lists without touching lastUpdate, so the time until the next server fetch is
     * unchanged.
     */
    fun setShopItems(items: IdShopItems) = action(Action.ResetTo(items))

    private sealed class Action : Actionable<ShopData> {
        data class ResetTo(val items: IdShopItems) : Action() {
            /**
             * Keeps donateInProgress when a model exists; with none it starts with an empty set.
             */
            override fun invoke(model: ShopData?) =
                model?.copy(shopItems = Either.Left(items)) ?: ShopData(Either.Left(items), emptySet())
        }

        data class SetError(val exception: NormalizedError) : Action() {
            /**
             * Discards the lists and any donateInProgress entries.
             */
            override fun invoke(model: ShopData?) = ShopData(Either.Right(exception), emptySet())
        }

        object ClearError : Action() {
            /**
             * Resets an error model to null so a new load does not show the old error; a loaded
             * model is kept.
             */
            override fun invoke(model: ShopData?) = if (model?.shopItems is Either.Right<*>) null else model
        }

        // Removes any entry with the same id before appending, so a repeated donation replaces the
        // old one and moves to the end of the list.
        data class DonationReceived(val shopItem: IdShopItem) : Action() {
            override fun invoke(model: ShopData?): ShopData? {
                val left = model ?: return null
                val shopItems = left.shopItems

                return left.copy(shopItems = when (shopItems) {
                    is Either.Left -> {
                        val received = shopItems.value.donationsReceived.filter { it.id != shopItem.id }
                        Either.Left(shopItems.value.copy(donationsReceived = received + shopItem))
                    }
                    is Either.Right -> Either.Right(shopItems.value)
                })
            }
        }

        // Hides the item while the server handles accept or reject.
        data class DonationReceivedInProgress(val shopItem: IdShopItem) : Action() {
            override fun invoke(model: ShopData?): ShopData? {
                val left = model ?: return null
                val shopItems = left.shopItems

                return left.copy(shopItems = when (shopItems) {
                    is Either.Left -> {
                        val received = shopItems.value.donationsReceived.filter { it.id != shopItem.id }
                        Either.Left(shopItems.value.copy(donationsReceived = received))
                    }
                    is Either.Right -> Either.Right(shopItems.value)
                })
            }
        }

        // Puts the original item back after a failed accept or reject, appended at the end rather
        // than in its old place.
        data class RollbackDonationReceivedInProgress(val shopItem: IdShopItem) : Action() {
            override fun invoke(model: ShopData?): ShopData? {
                val left = model ?: return null
                val shopItems = left.shopItems

                return left.copy(shopItems = when (shopItems) {
                    is Either.Left -> {
                        val received = shopItems.value.donationsReceived.filter { it.id != shopItem.id }
                        Either.Left(shopItems.value.copy(donationsReceived = received + shopItem))
                    }
                    is Either.Right -> Either.Right(shopItems.value)
                })
            }
        }

        // Replaces any inventory item with the same id by the returned one and removes the item
        // from donationsReceived.
        data class AcceptDonation(val shopItem: IdShopItem) : Action() {
            override fun invoke(model: ShopData?): ShopData? {
                val left = model ?: return null
                val shopItems = left.shopItems

                return left.copy(shopItems = when (shopItems) {
                    is Either.Left -> {
                        val inventory = shopItems.value.inventory.filter { it.id != shopItem.id } + shopItem
                        val received = shopItems.value.donationsReceived.filter { it.id != shopItem.id }
                        Either.Left(shopItems.value.copy(inventory = inventory, donationsReceived = received))
                    }
                    is Either.Right -> Either.Right(shopItems.value)
                })
            }
        }

        data class RejectDonation(val shopItem: IdShopItem) : Action() {
            override fun invoke(model: ShopData?): ShopData? {
                val left = model ?: return null
                val shopItems = left.shopItems

                return left.copy(shopItems = when (shopItems) {
                    is Either.Left -> {
                        val received = shopItems.value.donationsReceived.filter { it.id != shopItem.id }
                        Either.Left(shopItems.value.copy(donationsReceived = received))
                    }
                    is Either.Right -> Either.Right(shopItems.value)
                })
            }
        }

        // The recipient refused: if the item is in donationsSent it returns to inventory as
        // Available, otherwise nothing changes.
        data class DonationRejected(val id: String) : Action() {
            override fun invoke(model: ShopData?): ShopData? {
                val left = model ?: return null
                val shopItems = left.shopItems

                return left.copy(shopItems = when (shopItems) {
                    is Either.Left -> {
                        val sentDonationsList = shopItems.value.donationsSent
                        var inventoryList = shopItems.value.inventory
                        var sentList = sentDonationsList

                        val comingBackItem = sentDonationsList.find { it.id == id }
                        if (comingBackItem != null) {
                            // Appended without removing an inventory entry of the same id, unlike
                            // the other actions.
                            inventoryList += comingBackItem.copy(status = IdShopItemStatus.Available)
                            sentList = sentList.filter { it.id != id }
                        }

                        Either.Left(shopItems.value.copy(inventory = inventoryList, donationsSent = sentList))
                    }
                    is Either.Right -> Either.Right(shopItems.value)
                })
            }
        }

        // The recipient kept the item, so it only leaves donationsSent.
        data class DonationAccepted(val id: String) : Action() {
            override fun invoke(model: ShopData?): ShopData? {
                val left = model ?: return null
                val shopItems = left.shopItems

                return left.copy(shopItems = when (shopItems) {
                    is Either.Left -> {
                        val filtered = shopItems.value.donationsSent.filter { it.id != id }
                        Either.Left(shopItems.value.copy(donationsSent = filtered))
                    }
                    is Either.Right -> Either.Right(shopItems.value)
                })
            }
        }

        data class Donate(val game: String, val type: IdShopItem.Type, val scid: String) : Action() {
            override fun invoke(model: ShopData?): ShopData? {
                model ?: return null

                // Adds to the set that DonateDone later removes from, using the same game, type
                // and scid.
                return model.copy(donateInProgress = (model.donateInProgress + DonateInProgress(game, type, scid)))
            }
        }

        data class Donated(val item: IdShopItem) : Action() {
            override fun invoke(model: ShopData?): ShopData? {
                val left = model ?: return null
                val shopItems = left.shopItems

                return left.copy(shopItems = when (shopItems) {
                    is Either.Left -> {
                        // Moves the returned item out of inventory into donationsSent, replacing
                        // any sent entry with the same id.
                        val inventory = shopItems.value.inventory.filter { it.id != item.id }
                        val donations = shopItems.value.donationsSent.filter { it.id != item.id } + item
                        Either.Left(shopItems.value.copy(inventory = inventory, donationsSent = donations))
                    }
                    is Either.Right -> Either.Right(shopItems.value)
                })
            }
        }

        data class DonateDone(val game: String, val type: IdShopItem.Type, val scid: String) : Action() {
            override fun invoke(model: ShopData?): ShopData? {
                model ?: return null

                return model.copy(donateInProgress = (model.donateInProgress - DonateInProgress(game, type, scid)))
            }
        }

        data class ClaimInProgress(val shopItem: IdShopItem) : Action() {
            override fun invoke(model: ShopData?): ShopData? {
                if (model == null) return null

                val shopItems = model.shopItems
                val copy = when (shopItems) {
                    is Either.Left -> {
                        // The claimed item leaves inventory and enters claimsInProgress, replacing
                        // any earlier entry with that id.
                        Either.Left(shopItems.value.copy(inventory = shopItems.value.inventory.filter { it.id != shopItem.id },
                                claimsInProgress = shopItems.value.claimsInProgress.filter { it.id != shopItem.id } + shopItem))
                    }
                    is Either.Right -> Either.Right(shopItems.value)
                }

                return model.copy(shopItems = copy)
            }
        }

        // Matches on claimToken, not id, because completeClaim receives only the token.
        data class ClaimCompleted(val claimToken: String) : Action() {
            override fun invoke(model: ShopData?): ShopData? {
                if (model == null) return null
                val shopItems = model.shopItems
                val copy = when (shopItems) {
                    is Either.Left -> Either.Left(shopItems.value.copy(claimsInProgress = shopItems.value.claimsInProgress.filter { it.claimToken != claimToken }))
                    is Either.Right -> Either.Right(shopItems.value)
                }
                return model.copy(shopItems = copy)
            }
        }

        data class PurchasesReceived(val items: List<IdShopItem>) : Action() {
            override fun invoke(model: ShopData?): ShopData? {
                if (model == null) return null
                val shopItems = model.shopItems
                val copy = when (shopItems) {
                    is Either.Left -> {
                        // Incoming items replace same-id entries and are appended: inventory [a,
                        // b] with items [b2, c] becomes [a, b2, c].
                        val itemIds = items.map { it.id }.toSet()
                        val inventory = shopItems.value.inventory
                                .filter { !itemIds.contains(it.id) }
                                .plus(items)
                        Either.Left(shopItems.value.copy(inventory = inventory))
                    }
                    is Either.Right -> Either.Right(shopItems.value)
                }
                return model.copy(shopItems = copy)
            }
        }
    }

}
