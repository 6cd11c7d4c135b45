/*
 * Follows three menu entries through their screens against backend.store: sponsors in one tab per
 * type, partners in one page per category with share text and a profile, and awards from category
 * to a winner profile. On that profile, likes and comments change the stored winner.
 * openFirstWinner uses row to wait for each list and clicks its first row. start then builds the
 * next screen from the intent the previous one started. awards and category stay in fields for
 * later checks, and winner looks a winner up in the store by id.
 */
package com.elvavan.scrossapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.elvavan.scrossapp.bwsmartcity.AwardDetailsActivity;
import com.elvavan.scrossapp.bwsmartcity.AwardWinnerProfile;
import com.elvavan.scrossapp.bwsmartcity.AwardsWinnerListActivity;
import com.elvavan.scrossapp.bwsmartcity.PartnersActivityNew;
import com.elvavan.scrossapp.bwsmartcity.PartnersProfileActivity;
import com.elvavan.scrossapp.bwsmartcity.SponsorsActivity;
import com.elvavan.scrossapp.bwsmartcity.SponsorsDetailActivity;
import com.elvavan.scrossapp.common.PrefsHelper;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class SponsorsPartnersAwardsTest extends BackendTest {

    /**
     * Set by openFirstWinner and read afterwards to check the awards list and category screen
     * behind the profile; null until that helper runs.
     */
    private AwardsWinnerListActivity awards;
    private AwardDetailsActivity category;

    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // Checking the target class first makes a wrong navigation fail here with both class
        // names, instead of building the expected screen from an intent meant for another.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The row at this position, once the list holds count rows and has laid them out. */
    private static View row(RecyclerView list, int count, int position) throws InterruptedException {
        // Both conditions matter: findViewHolderForAdapterPosition gives null until the row is
        // laid out, and the count guards against a list still filling.
        idleUntil(() -> list.getAdapter().getItemCount() == count && list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int imageOf(Activity screen, int id) {
        // Reads back the drawable resource the image was created from, so it can be compared with
        // an R.drawable id such as like_72.
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static Intent shared(Activity screen) {
        // Sharing starts a chooser; the intent actually shared sits inside it under EXTRA_INTENT.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** Menu → Awards → the first category → its first winner (Priya Nair). */
    private AwardWinnerProfile openFirstWinner() throws InterruptedException {
        awards = openFromMenu("Awards", AwardsWinnerListActivity.class);
        // Each list is expected to hold two rows; clicking the first row's clickable view starts
        // the next screen, which start builds from that intent.
        row(awards.findViewById(R.id.awardsRecyclerView), 2, 0).findViewById(R.id.categoryRow).performClick();
        category = start(AwardDetailsActivity.class, shadowOf(awards).getNextStartedActivity());
        row(category.findViewById(R.id.winnerRecyclerView), 2, 0).findViewById(R.id.winnerListRow).performClick();
        return start(AwardWinnerProfile.class, shadowOf(category).getNextStartedActivity());
    }

    private JsonObject winner(String id) {
        // Linear search of the stored winners by award_winner_id; an id not found fails the test
        // with the id as the message.
        for (com.google.gson.JsonElement e : backend.store.getAsJsonArray("winners")) {
            if (e.getAsJsonObject().get("award_winner_id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError(id);
    }

    @Test
    public void sponsorsShowOneTabPerTypeAndTheTappedSponsor() throws Exception {
        SponsorsActivity sponsors = openFromMenu("Sponsors", SponsorsActivity.class);
        assertEquals("Sponsors", text(sponsors, R.id.toolbar_title));
        TabLayout tabs = sponsors.findViewById(R.id.tabs);
        // Tabs appear once the sponsors arrive, one per type, so waiting for two means both types
        // were read.
        idleUntil(() -> tabs.getTabCount() == 2);
        assertEquals("Gold", tabs.getTabAt(0).getText().toString());
        assertEquals("Silver", tabs.getTabAt(1).getText().toString());
        GridView grid = sponsors.findViewById(R.id.gridViewGallery12);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("Contoso", text(grid.getAdapter().getView(1, null, grid), R.id.sponsorName));

        // Selecting the second tab refills the same grid with that type's sponsors, taking it from
        // two entries to one.
        tabs.getTabAt(1).select();
        assertEquals(1, grid.getAdapter().getCount());
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        SponsorsDetailActivity detail = start(SponsorsDetailActivity.class, shadowOf(sponsors).getNextStartedActivity());
        assertEquals("Fabrikam", text(detail, R.id.speakerNameTxt));
        assertEquals("Silver", text(detail, R.id.speakerdesignationTxt));
        assertEquals("Workplace learning programmes.", text(detail, R.id.speakerDetailsTxt));
        ImageView logo = detail.findViewById(R.id.speaker_Image);
        // The logo loads after the screen opens; waiting for it lets that load finish before the
        // LinkedIn button is tried.
        idleUntil(() -> logo.getDrawable() != null);
        click(detail, R.id.linkedInBtn);
        assertEquals("LinkedIn profile not available", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void partnersShowOnePagePerCategoryWithItsWinners() throws Exception {
        PartnersActivityNew partners = openFromMenu("Partners", PartnersActivityNew.class);
        TabLayout tabs = partners.findViewById(R.id.tabsDirectory);
        idleUntil(() -> tabs.getTabCount() == 2);
        assertEquals("Knowledge Partners", tabs.getTabAt(0).getText().toString());
        assertEquals("Media Partners", tabs.getTabAt(1).getText().toString());
        // A one-element array lets the lambda below record the page it finds, since captured
        // locals must be effectively final.
        View[] page = new View[1];
        idleUntil(() -> {
            // Only fragments that have a view are searched, and the page is picked by its category
            // name rather than by position.
            for (Fragment f : partners.getSupportFragmentManager().getFragments()) {
                if (f.getView() != null && text(f.getView(), R.id.categoryNametextView).equals("Knowledge Partners")) {
                    page[0] = f.getView();
                }
            }
            return page[0] != null;
        });
        assertEquals("1 PARTNERS", text(page[0], R.id.winnerCountTextView));
        View winner = row(page[0].findViewById(R.id.winnerRecyclerView), 1, 0);
        assertEquals("Insight Labs", text(winner, R.id.winnerNameTextView));

        page[0].findViewById(R.id.shareBtn).performClick();
        // The share text joins the category name, its description and the image URL built on the
        // backend's base URL, separated by newlines.
        assertEquals("Knowledge Partners\nResearch and insight\n" + backend.baseUrl() + "uploads/awards/category.png",
                shared(partners).getStringExtra(Intent.EXTRA_TEXT));

        winner.findViewById(R.id.winnerListRow).performClick();
        PartnersProfileActivity profile = start(PartnersProfileActivity.class, shadowOf(partners).getNextStartedActivity());
        assertEquals("Insight Labs", text(profile, R.id.profileNametextView));
        assertEquals("Research", text(profile, R.id.profileFunctionTextView));
        assertEquals("Publishes the yearly salary survey.", text(profile, R.id.profileDescriptionTextView));
        assertEquals("Knowledge Partners", text(profile, R.id.winnerCategoryName));
    }

    @Test
    public void withTheServerDownPartnersComeFromTheirOfflineCopy() throws Exception {
        // The screen is built directly rather than from the menu, so the user id it needs is put
        // into preferences here.
        PrefsHelper.putString(RuntimeEnvironment.getApplication(), "userid", "2");
        ActivityController<PartnersActivityNew> online = Robolectric.buildActivity(PartnersActivityNew.class).setup();
        idleUntil(() -> ((TabLayout) online.get().findViewById(R.id.tabsDirectory)).getTabCount() == 2);
        // the user leaves the screen before opening it again: the next one refills the static list it shows
        online.pause().stop().destroy();
        // With the backend stopped, both tabs on the new screen must come from what the first
        // screen loaded.
        backend.stop();
        PartnersActivityNew offline = Robolectric.buildActivity(PartnersActivityNew.class).setup().get();
        TabLayout tabs = offline.findViewById(R.id.tabsDirectory);
        idleUntil(() -> tabs.getTabCount() == 2);
        assertEquals("Media Partners", tabs.getTabAt(1).getText().toString());
    }

    @Test
    public void awardsListCategoriesTheirWinnersAndAWinnersProfile() throws Exception {
        AwardWinnerProfile profile = openFirstWinner();
        View firstCategory = row(awards.findViewById(R.id.awardsRecyclerView), 2, 0);
        assertEquals("HR Leader of the Year", text(firstCategory, R.id.winnerCategoryName));
        assertEquals("2 WINNERS", text(firstCategory, R.id.winnerCount));
        // The awards and category fields filled by openFirstWinner are read here: the category
        // screen's heading is visible and its second row is the other winner.
        assertEquals(View.VISIBLE, category.findViewById(R.id.winnerHeadingTv).getVisibility());
        assertEquals("Tom Becker", text(row(category.findViewById(R.id.winnerRecyclerView), 2, 1), R.id.winnerNameTextView));

        assertEquals("Priya Nair", text(profile, R.id.profileNametextView));
        assertEquals("CHRO, Northwind Ltd", text(profile, R.id.profileFunctionTextView));
        assertEquals("Moved hiring to skills first.", text(profile, R.id.profileDescriptionTextView));
        assertEquals("HR Leader of the Year", text(profile, R.id.winnerCategoryName));
    }

    @Test
    public void likeAndUnlikeAWinner() throws Exception {
        AwardWinnerProfile profile = openFirstWinner();
        // The stored liked_by array holds user ids as JSON strings, so membership is checked with
        // a matching primitive.
        JsonPrimitive user = new JsonPrimitive("2");
        assertEquals("1", text(profile, R.id.countLike));
        assertEquals(R.drawable.unlike_72, imageOf(profile, R.id.likeBtnIv));

        click(profile, R.id.likeBtnIv);
        // Liking raises the count from 1 to 2 and swaps the icon from unlike_72 to like_72.
        assertEquals("You like Priya Nair", toastAfterReply());
        assertEquals("2", text(profile, R.id.countLike));
        assertEquals(R.drawable.like_72, imageOf(profile, R.id.likeBtnIv));
        assertTrue(winner("3").getAsJsonArray("liked_by").contains(user));

        click(profile, R.id.likeBtnIv);
        // The wait is on this exact text because the earlier like toast stays the latest until the
        // unlike reply arrives.
        idleUntil(() -> "You no longer like Priya Nair".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", text(profile, R.id.countLike));
        assertEquals(R.drawable.unlike_72, imageOf(profile, R.id.likeBtnIv));
        assertFalse(winner("3").getAsJsonArray("liked_by").contains(user));
    }

    @Test
    public void winnerCommentsListAndAPostedCommentIsAppendedAndKept() throws Exception {
        AwardWinnerProfile profile = openFirstWinner();
        RecyclerView comments = profile.findViewById(R.id.commentRecyclerView);
        View first = row(comments, 1, 0);
        assertEquals("Mei Lin", text(first, R.id.nameTextView));
        assertEquals("Well deserved!", text(first, R.id.commentTextView));

        click(profile, R.id.postCommentBtn);
        // An empty comment is refused at once with a toast.
        assertEquals("Please enter comment..", ShadowToast.getTextOfLatestToast());

        // The ampersand checks that the text is sent and stored whole.
        type(profile, R.id.commentEditText, "Great work & congrats");
        click(profile, R.id.postCommentBtn);
        // The posted comment is appended as row 1 under the current user's name, and the input is
        // cleared.
        View posted = row(comments, 2, 1);
        assertEquals("Daniel Okafor", text(posted, R.id.nameTextView));
        assertEquals("Great work & congrats", text(posted, R.id.commentTextView));
        assertEquals("", text(profile, R.id.commentEditText));
        JsonObject kept = winner("3").getAsJsonArray("comments").get(1).getAsJsonObject();
        assertEquals("Great work & congrats", kept.get("social_comment").getAsString());
        assertEquals("2", kept.get("userid").getAsString());
    }
}
