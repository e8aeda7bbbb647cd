/*
 * Declares the content server's HTTP calls for Retrofit; each returns an Observable that performs
 * the request when subscribed and emits the response body converted to the named type. Paths are
 * relative and resolve against the base URL of the Retrofit instance built from this interface,
 * with @Path values filling the braced segments.
 */
package flipboard.service

import flipboard.model.BoardsResponse
import flipboard.model.FeedItem
import flipboard.model.Flipmag
import flipboard.model.ItemsResponse
import flipboard.model.NotificationsResponse
import flipboard.model.ReaderPage
import flipboard.model.SectionListResult
import flipboard.model.SectionsResponse
import flipboard.model.SuccessResponse
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

/** The content server's calls. */
interface ContentApi {
    @GET("boards/{boardId}")
    fun getBoardInfo(@Path("boardId") boardId: String?): Observable<BoardsResponse>

    @FormUrlEncoded
    @POST("boards/{boardId}/update")
    fun updateBoardTitleAndDescription(@Path("boardId") boardId: String, @Field("title") title: String?, @Field("description") description: String?, @Field("version") version: Int): Observable<BoardsResponse>

    @POST("boards/{boardId}/delete")
    fun deleteBoard(@Path("boardId") boardId: String?): Observable<SuccessResponse>

    @FormUrlEncoded
    @POST("boards/{boardId}/exclusions")
    fun updateBoardAddExclusion(@Path("boardId") boardId: String?, @Field("sectionId") sectionId: String?, @Field("version") version: Int): Observable<BoardsResponse>

    @GET("sections")
    fun getSections(): Observable<SectionsResponse>

    /**
     * Retrofit leaves a null pageKey out of the query string.
     */
    @GET("sections/{sectionId}/items")
    fun getSectionItems(@Path("sectionId") sectionId: String, @Query("pageKey") pageKey: String?): Observable<ItemsResponse>

    @FormUrlEncoded
    @POST("favorites/remove")
    fun removeFavorite(@Field("sectionId") sectionId: String, @Field("navFrom") navFrom: String): Observable<SectionsResponse>

    @GET("search")
    fun search(@Query("q") query: String): Observable<SectionsResponse>

    /**
     * As with section items, a null pageKey is omitted from the query.
     */
    @GET("sectionLists/{service}")
    fun getSectionList(@Path("service") service: String, @Query("pageKey") pageKey: String?): Observable<SectionListResult>

    @GET("notifications")
    fun getNotifications(): Observable<NotificationsResponse>

    /**
     * A POST with no body, so no form encoding is needed.
     */
    @POST("notifications/read")
    fun markNotificationsRead(): Observable<NotificationsResponse>

    /** A feed item whose items are the ones related to the given item. */
    @GET("items/{itemId}/related")
    fun getRelatedItems(@Path("itemId") itemId: String): Observable<FeedItem>

    @FormUrlEncoded
    @POST("sections/{sectionId}/flip")
    fun flipItem(@Path("sectionId") sectionId: String, @Field("itemId") itemId: String): Observable<SuccessResponse>

    @GET("items/{itemId}/reader")
    fun getReader(@Path("itemId") itemId: String): Observable<ReaderPage>

    /** A magazine's pages; [url] may be relative to the server. */
    @GET
    fun getFlipmag(@Url url: String): Observable<Flipmag>
}
