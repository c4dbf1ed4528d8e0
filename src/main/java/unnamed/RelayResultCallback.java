package unnamed;

import com.fenvoro.lemonade.RelayFetcher;

import org.chromium.base.Callback;

/**
 * Receives a RelayFetcher's answer: the status and result codes of the relayed POST.
 */
public interface RelayResultCallback extends Callback<RelayFetcher.RelayResponse> {
}
