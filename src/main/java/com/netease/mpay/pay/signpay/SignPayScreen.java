/*
 * Content holder for the result view. It builds a SignResultContentView wired to a
 * ViewActionListener and binds each ViewEvent's state and message to it. It also maps its own
 * event to the queue entry a requery should target: sign states to the sign entry and pay states
 * to the pay entry.
 */
package com.netease.mpay.pay.signpay;

import com.netease.mpay.view.content.ContentBase;
import com.netease.mpay.view.content.ContentHolder;
import com.netease.mpay.view.content.signpay.SignResultContentView;

class SignPayScreen extends ContentHolder {
    final SignPayHandler.SignPayFlow flow;
    final SignPayHandler.ViewEvent event;

    public SignPayScreen(SignPayHandler.SignPayFlow flow, SignPayHandler.ViewEvent event) {
        this.flow = flow;
        this.event = event;
    }

    public static SignPayHandler.ResultEntry getResultEntry(SignPayScreen that) {
        return that.resolveEntry();
    }

    private SignPayHandler.ResultEntry resolveEntry() {
        SignPayHandler.ResultType searchType = null;
        // Any state outside the pay group, including unlisted ones, falls to the sign entry.
        switch (event.viewState) {
            case SIGN_ONLY_SUCCESS:
            case SIGN_ONLY_FAILURE:
            case SIGN_ONLY_UNKNOWN:
            default:
                searchType = SignPayHandler.ResultType.SIGN_RESULT;
                break;
            case SIGN_PAY_SUCCESS:
            case SIGN_PAY_FAILURE:
            case SIGN_PAY_UNKNOWN:
                searchType = SignPayHandler.ResultType.PAY_RESULT;
                break;
        }
        // findEntry also stops polling for the returned entry and for any entry queued before it.
        return SignPayHandler.SignPayFlow.getQueue(flow) != null ? SignPayHandler.SignPayFlow.getQueue(flow).findEntry(searchType) : null;
    }

    @Override
    public SignResultContentView createContent() {
        return new SignResultContentView(flow.handler.activity, new ViewActionListener(this));
    }

    @Override
    public void bindData(ContentBase contentView, Object data) {
        bindEvent((SignResultContentView) contentView, (SignPayHandler.ViewEvent) data);
    }

    public void bindEvent(SignResultContentView v, SignPayHandler.ViewEvent e) {
        if (e != null) {
            v.setResult(e.viewState, e.message);
        }
    }
}
