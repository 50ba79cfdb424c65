/*
 * Renders a chat text message into its TextView with tappable, underlined spans for web URLs, for
 * matches of the mention pattern, and for each configured social keyword found in the text.
 * setMessage builds a SpannableString from getDisplayText, adds the spans in that order and sets
 * the result. Taps on URLs and keywords pass a passcode check before a web view or a social app
 * opens. Taps on mentions post the mention on RxBus. Subclasses can override getDisplayText to
 * change the text that is scanned.
 */
package com.zenrimex.cyvabex.im.viewholder;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrimex.cyvabex.WebViewActivity;
import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.fix.DebouncedLinkMovementMethod;
import com.zenrimex.cyvabex.im.TextHolder;
import com.zenrimex.cyvabex.passcode.PasscodeManager;
import com.zenrimex.cyvabex.rx.RxBus;
import com.zenrimex.cyvabex.rx.RxDisposables;
import com.zenrimex.cyvabex.utils.Logger;
import com.zenrimex.cyvabex.utils.SocialLauncher;

import io.reactivex.Observable;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LinkTextHolder extends MessageHolder {
    private static final List<String> linkKeywords = com.google.common.collect.Lists.newArrayList(new String[]{});
    private static final Pattern mentionPattern = Pattern.compile("");
    private TextView textView;

    /**
     * Static, so a message with null text is reported at most once per process, however many
     * holders bind one.
     */
    private static boolean nullTextLogged;

    LinkTextHolder(View itemView, int viewType, RecyclerView recyclerView) {
        super(itemView, viewType, recyclerView);
        textView = (TextView) content;
        textView.setHighlightColor(MessageHolderUtils.getHighlightColor(getContext(), viewType));
        textView.setMovementMethod(DebouncedLinkMovementMethod.getInstance());
    }

    @Override
    public void setMessage(final CallLog cl, boolean selectMode) {
        super.setMessage(cl, selectMode);
        int contentColor = MessageHolderUtils.getTextColor(getContext(), cl);
        textView.setTextColor(contentColor);
        String content = getDisplayText(cl);
        // Null content is shown as empty text, because SpannableString cannot be built from null.
        if (content == null) {
            content = "";
            if (!nullTextLogged) {
                nullTextLogged = true;
                Logger.reportNonFatal("" + cl.toString());
            }
        }
        SpannableString spannable = new SpannableString(content);
        Matcher webMatcher = Patterns.WEB_URL.matcher(content);
        // Every URL match gets its own span, and each span captures its own url for the click.
        while (webMatcher.find()) {
            int start = webMatcher.start();
            int end = webMatcher.end();
            final String url = content.substring(start, end);
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    openUrl(url);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(true);
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        Matcher nameMatcher = mentionPattern.matcher(content);
        while (nameMatcher.find()) {
            int start = nameMatcher.start();
            int end = nameMatcher.end();
            final String mention = content.substring(start, end);
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // This checks the selectMode passed to this bind, which was captured when the
                    // span was made, not the holder field that openUrl reads.
                    if (selectMode) {
                        return;
                    }
                    RxBus.getInstance().post(new TextHolder(mention));
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(true);
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        for (final String keyword : linkKeywords) {
            // indexOf means only the first occurrence of each keyword is linked.
            int keywordIndex = content.indexOf(keyword);
            if (keywordIndex == -1) {
                continue;
            }
            // The span skips the first word and the space after it. For a keyword "Facebook: page"
            // found at index 10, the first word is 9 characters long, so start is 20 and end is
            // 24, and the span covers "page".
            int fbIndex = keywordIndex + keyword.split(" ")[0].length() + 1;
            int start = fbIndex;
            int end = keywordIndex + keyword.length();
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    openSocialLink(keyword);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(true);
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(spannable);
    }

    String getDisplayText(final CallLog cl) {
        return cl.getContent();
    }

    private void openUrl(final String linkUrl) {
        if (selectMode) {
            return;
        }

        // The cast requires the holder's context to be a FragmentActivity. Nothing opens unless
        // requirePasscode emits true, and the zip then swaps that flag for the URL.
        RxDisposables.addDisposable(getContext(), PasscodeManager.requirePasscode((FragmentActivity) getContext())
                .filter(pass -> pass)
                .zipWith(Observable.just(linkUrl), (pass, url) -> url)
                .doOnNext(this::openWebPage)
                .subscribe());
    }

    private void openWebPage(String url) throws Exception {
        WebViewActivity.startWithObject(getContext(), getContext(), url);
    }

    private void openSocialLink(final String url) {
        if (selectMode) {
            return;
        }

        RxDisposables.addDisposable(getContext(), PasscodeManager.requirePasscode((FragmentActivity) getContext())
                .filter(pass -> pass)
                .zipWith(Observable.just(url), (pass, s) -> s)
                .doOnNext(this::openSocialApp)
                .subscribe());
    }

    private void openSocialApp(String url) {
        // Routing is by prefix: the Facebook and Instagram labels open those apps, and any other
        // keyword opens YouTube.
        if (url.startsWith("Facebook: ")) {
            SocialLauncher.openFacebook(getContext());
        } else if (url.startsWith("Instagram: ")) {
            SocialLauncher.openInstagram(getContext());
        } else {
            SocialLauncher.openYoutube(getContext());
        }
    }
}
