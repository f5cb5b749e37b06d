/*
 * Connects to the tag's IsoDep interface and lets the EMV parser library talk to the card through
 * a small provider adapter. The parsed card is wrapped in an NfcCardResponse. The finally block
 * closes the connection whether reading succeeds or throws. A failure to close is only logged, so
 * it neither replaces the result nor hides the original exception.
 */
package com.cashfree.pg.core.hidden.nfc;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;

import com.cashfree.pg.base.logger.CFLoggerService;
import com.github.devnied.emvnfccard.exception.CommunicationException;
import com.github.devnied.emvnfccard.parser.EmvTemplate;
import com.github.devnied.emvnfccard.parser.IProvider;

import java.io.IOException;

/**
 * Reads the number and expiry date of a contactless payment card.
 */
public class NfcCardReader {

    private static final String TAG = "NfcCardReader";

    /** Returns null when the tag is not an IsoDep tag. */
    public NfcCardResponse readCard(Tag tag) throws IOException {
        // IsoDep.get returns null for a tag without IsoDep support, so such a tag yields null here
        // and not an exception.
        IsoDep isoDep = IsoDep.get(tag);
        if (isoDep == null) {
            return null;
        }

        try {
            isoDep.connect();

            // Contactless mode with every AID tried and the AT bytes read; transaction history and
            // CPLC data are not read.
            EmvTemplate.Config config = EmvTemplate.Config()
                    .setContactLess(true)
                    .setReadAllAids(true)
                    .setReadTransactions(false)
                    .setReadCplc(false)
                    .setReadAt(true);

            EmvTemplate parser = EmvTemplate.Builder()
                    .setProvider(new IsoDepProvider(isoDep))
                    .setConfig(config)
                    .build();

            // The parser may return a card without a number; NfcCardResponse then reports no card.
            return new NfcCardResponse(parser.readEmvCard());
        } finally {
            try {
                isoDep.close();
            } catch (IOException e) {
                CFLoggerService.getInstance().e(TAG, e.getMessage());
            }
        }
    }

    private static class IsoDepProvider implements IProvider {

        private final IsoDep isoDep;

        IsoDepProvider(IsoDep isoDep) {
            this.isoDep = isoDep;
        }

        @Override
        public byte[] transceive(byte[] command) throws CommunicationException {
            try {
                return isoDep.transceive(command);
            } catch (IOException e) {
                // The library's interface only allows CommunicationException, so the IO error is
                // rewrapped and only its message is kept.
                throw new CommunicationException(e.getMessage());
            }
        }

        @Override
        public byte[] getAt() {
            // Historical bytes for NFC-A cards, higher layer response for NFC-B cards
            byte[] at = isoDep.getHistoricalBytes();
            // Null only when the tag offers neither kind of bytes.
            return at != null ? at : isoDep.getHiLayerResponse();
        }
    }
}
