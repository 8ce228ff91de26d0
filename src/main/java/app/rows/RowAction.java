package app.rows;

import java.util.ArrayList;

import app.guide.HeroBrowseView;
import app.vod.VodKind;
import kotlin.jvm.functions.Function0;

/**
 * The cards of one My List category of the films and series browser, read when the category is
 * opened: kind 2 continue watching, kind 3 my films, any other kind my series.
 */
public final class RowAction implements Function0 {
    public final HeroBrowseView view;
    public final ArrayList accountIds;
    public final int kind;

    public RowAction(HeroBrowseView view, ArrayList accountIds, int kind) {
        this.view = view;
        this.accountIds = accountIds;
        this.kind = kind;
    }

    @Override
    public Object invoke() {
        switch (kind) {
            case 2:
                return HeroBrowseView.mapEpisodes(accountIds);
            case 3:
                return HeroBrowseView.collectByType(accountIds, VodKind.MOVIE);
            default:
                return HeroBrowseView.collectByType(accountIds, VodKind.SERIES);
        }
    }
}
