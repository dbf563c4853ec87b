package com.moloco.sdk.internal.ortb;

import com.moloco.sdk.internal.ortb.model.Bid;
import com.moloco.sdk.internal.ortb.model.BidResponse;
import com.moloco.sdk.internal.ortb.model.SeatBid;

import app.core.IterableSizes;
import app.core.Preconditions2;

import app.core.ri5;

import java.util.ArrayList;

public abstract class AuctionPriceMacroKt {

    /**
     * The escapes make the dollar sign and braces literal, so only the exact text ${AUCTION_PRICE}
     * matches.
     */
    public static final ri5 AUCTION_PRICE_PATTERN = new ri5("\\$\\{AUCTION_PRICE\\}");

    /**
     * Replaces the `${AUCTION_PRICE}` placeholder in the given string with the string representation of the specified price.
     * If the `price` is null, the macro will be replaced with an empty string.
     *
     * @param price The new price value to replace the placeholder. If null, the placeholder is replaced with an empty string.
     * @return The updated string with the placeholder replaced.
     */
    public static final String replaceAuctionPrice(String s, Float price) {
        Preconditions2.checkNotNullParameter(s, "<this>");
        // The price is formatted with Float.toString, e.g. 1.5f becomes "1.5".
        return AUCTION_PRICE_PATTERN.ۦۖۦ(s, price != null ? price.toString() : "");
    }

    /**
     * Returns a new [BidResponse] with the `${AUCTION_PRICE}` macro in each bid's `adm` and `burl` replaced with the corresponding bid price.
     *
     * @receiver The [BidResponse] whose bids' macros are to be replaced.
     * @return A new [BidResponse] with all macros replaced.
     */
    public static final BidResponse withAuctionPrice(BidResponse response) {
        Preconditions2.checkNotNullParameter(response, "<this>");
        ArrayList newSeatBids = new ArrayList(IterableSizes.collectionSizeOrDefault(response.getSeatBids(), 10));
        for (SeatBid seatBid : response.getSeatBids()) {
            ArrayList newBids = new ArrayList(IterableSizes.collectionSizeOrDefault(seatBid.getBids(), 10));
            for (Bid bid : seatBid.getBids()) {
                float price = bid.getPrice();
                String adm = AuctionPriceMacroKt.replaceAuctionPrice(bid.getAdm(), Float.valueOf(price));
                String burl = bid.getBurl();
                // A missing burl stays null rather than becoming an empty string.
                String newBurl = burl != null ? AuctionPriceMacroKt.replaceAuctionPrice(burl, Float.valueOf(price)) : null;
                // The extension is carried over unchanged. Only adm and burl are rewritten with
                // the bid's own price.
                newBids.add(new Bid(adm, price, newBurl, bid.getExtension()));
            }
            newSeatBids.add(new SeatBid(newBids));
        }
        // The input response is left untouched. New BidResponse, SeatBid and Bid objects are built
        // instead.
        return new BidResponse(newSeatBids);
    }
}
