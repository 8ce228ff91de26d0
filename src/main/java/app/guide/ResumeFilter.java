package app.guide;

import java.util.ArrayList;

import app.vod.VodKind;
import kotlin.jvm.functions.Function0;

/**
 * The "Continue watching" (kind 0) and "My List" (kind 1) categories of the films or the series
 * browser: the cards of the other categories narrowed to the browser's kind of title.
 */
public final class ResumeFilter implements Function0 {
    public final HeroBrowseView view;
    public final ArrayList accountIds;
    public final VodKind type;
    public final int kind;

    public ResumeFilter(HeroBrowseView view, ArrayList accountIds, VodKind type, int kind) {
        this.view = view;
        this.accountIds = accountIds;
        this.type = type;
        this.kind = kind;
    }

    @Override
    public Object invoke() {
        if (kind != 0) {
            return HeroBrowseView.collectByType(accountIds, type);
        }
        // Episodes carry their series id; films have none.
        ArrayList cards = new ArrayList();
        for (Object card : HeroBrowseView.mapEpisodes(accountIds)) {
            boolean episode = ((ResumeItem) card).progress.seriesId != null;
            if (episode == (type == VodKind.SERIES)) {
                cards.add(card);
            }
        }
        return cards;
    }
}
