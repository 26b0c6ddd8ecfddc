/*
 * Declares the app's REST endpoints as a Retrofit service interface; Retrofit turns each annotated
 * method into an HTTP request whose path, query, headers and body come from the annotations. No
 * method sends anything by itself: each returns a Call that the caller must execute or enqueue,
 * and the response body is mapped onto the declared model type. The four /token methods share one
 * form-encoded path and differ only in which fields and headers go with grant_type; the returned
 * AuthToken feeds later calls. Paged lists are driven by caller-supplied offset and limit values.
 */
package com.prirera.interact.api

import com.prirera.interact.applinks.model.ApplinksRequest
import com.prirera.interact.blogs.BlogPostItem
import com.prirera.interact.blogs.comments.models.BlogCommentReplies
import com.prirera.interact.blogs.comments.models.BlogComments
import com.prirera.interact.broadcasts.blockingnotifications.model.BroadcastPage
import com.prirera.interact.broadcasts.blockingnotifications.model.Broadcasts
import com.prirera.interact.composerPostText.models.AddBlogCommentAttachmentsMultiFileBody
import com.prirera.interact.composerPostText.models.AddBlogPostComment
import com.prirera.interact.composerPostText.models.AddBlogPostCommentReply
import com.prirera.interact.composerPostText.models.BlogPostCommentBody
import com.prirera.interact.composerPostText.models.BlogPostCommentReplyBody
import com.prirera.interact.composerPostText.models.PostTimeline
import com.prirera.interact.models.AdditionalFields
import com.prirera.interact.models.Asset
import com.prirera.interact.models.AssetModelToPassIntoRetrofit
import com.prirera.interact.models.AuthToken
import com.prirera.interact.models.Content
import com.prirera.interact.models.EmailMagicLink
import com.prirera.interact.models.EmailModelToPassIntoRetrofit
import com.prirera.interact.models.LoginToken
import com.prirera.interact.models.MandatoryItem
import com.prirera.interact.models.Mentions
import com.prirera.interact.models.MobileSettings
import com.prirera.interact.models.NotificationCount
import com.prirera.interact.models.Person
import com.prirera.interact.models.SmsMagicLink
import com.prirera.interact.models.TenantInfo
import com.prirera.interact.models.Timeline
import com.prirera.interact.models.TimelineItem
import com.prirera.interact.models.Widgets
import com.prirera.interact.models.favourites.Favourite
import com.prirera.interact.notifications.model.NotificationItem
import com.prirera.interact.peopleDirectory.model.People
import com.prirera.interact.personprofile.PersonProfile
import com.prirera.interact.pushnotifications.model.PushRegistration
import com.prirera.interact.searchEverything.SearchEverythingByFilterAPIResponse
import com.prirera.interact.timeline.postExpanded.models.PostTimelineComment
import com.prirera.interact.timeline.postExpanded.models.TimelineComment
import com.prirera.interact.topMenu.SideMenu
import com.prirera.interact.topMenu.TopMenu

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Retrofit.create builds the implementation at runtime. Each Call it returns can be run only once,
 * so a retry needs clone() or a fresh method call.
 */
interface INetworkApi {

    @GET("/v2/info")
    fun getTenantInfo(): Call<TenantInfo>

    @FormUrlEncoded
    @POST("/token")
    fun getAuthTokenByCode(
        @Field("grant_type") grantType: String,
        @Field("code") code: String,
        @Field("context") context: String
    ): Call<AuthToken>

    /**
     * Same /token endpoint as the code exchange, but it sends username and password fields, so
     * grantType must name a grant the server accepts with those fields.
     */
    @FormUrlEncoded
    @POST("/token")
    fun getAuthTokenByPassword(
        @Field("grant_type") grantType: String,
        @Field("username") userName: String,
        @Field("password") password: String
    ): Call<AuthToken>

    /**
     * Sends the same body as the password grant and adds the one-time code as an X-OTP request
     * header rather than as a form field.
     */
    @FormUrlEncoded
    @POST("/token")
    fun getAuthTokenWithOtp(
        @Field("grant_type") grantType: String,
        @Field("username") userName: String,
        @Field("password") password: String,
        @Header("X-OTP") otp: String
    ): Call<AuthToken>

    /**
     * Exchanges a stored refresh_token for a new AuthToken; grantType is passed in by the caller.
     */
    @FormUrlEncoded
    @POST("/token")
    fun refreshAuthToken(
        @Field("grant_type") grantType: String,
        @Field("refresh_token") refreshToken: String
    ): Call<AuthToken>

    @GET("/mobile/settings")
    fun getMobileSettings(): Call<MobileSettings>

    @GET("/api/navigation/top-menu")
    fun getTopMenu(): Call<TopMenu>

    @GET("/api/notification/count")
    fun getNotificationCount(): Call<NotificationCount>

    /**
     * Pages through notifications: with limit 20, offset 0 gives the first page and offset 20 the
     * second. unreadOnly is sent as the literal true or false.
     */
    @GET("/api/notification")
    fun getNotifications(
        @Query("offset") offset: Int,
        @Query("limit") limit: Int,
        @Query("unreadOnly") unreadOnly: Boolean
    ): Call<List<NotificationItem>>

    /**
     * This path has no leading slash, so Retrofit resolves it relative to the base URL's path
     * rather than the host root. It matches the slash-prefixed paths only when the base URL has no
     * path of its own.
     */
    @GET("api/application-links")
    fun getApplinks(): Call<ApplinksRequest>

    /**
     * The id is substituted into the path and URL-encoded by Retrofit; the Void response means
     * only the status code matters.
     */
    @PUT("/api/notification/{id}/markasread")
    fun markNotificationAsRead(@Path("id") id: String): Call<Void>

    @PUT("/api/notification/{id}/markasunread")
    fun markNotificationAsUnread(@Path("id") id: String): Call<Void>

    @POST("/api/notification/markallasread")
    fun markAllNotificationsAsRead(): Call<Void>

    @GET("/api/mandatoryread")
    fun getMandatoryItems(): Call<List<MandatoryItem>>

    @GET("api/section/{sectionId}/side-menu")
    fun getSideMenu(
        @Path("sectionId")
        sectionId: Int
    ): Call<SideMenu>

    /**
     * The message travels as a raw String body, serialized by whichever converter the Retrofit
     * instance registers.
     */
    @POST("/api/timeline")
    fun postTimeline(@Body msgBody: String): Call<PostTimeline>

    /**
     * Multipart post: each element of files becomes its own part with the name and headers it
     * already carries, followed by a part named message. An empty list sends only the message
     * part.
     */
    @Multipart
    @POST("/api/timelinev2")
    fun postTimelineV2(
        @Part files: List<MultipartBody.Part>,
        @Part("message") message: RequestBody
    ): Call<PostTimeline>

    @GET("/api/timeline/{id}/comment")
    fun getTimelineComments(
        @Path("id") id: String
    ): Call<List<TimelineComment>>

    /**
     * Adds a comment to the timeline item in the path; the comment text is the whole request body.
     */
    @POST("/api/timeline/{id}/comment")
    fun postTimelineComment(
        @Path("id") id: String,
        @Body comment: String
    ): Call<PostTimelineComment>

    @GET("/api/broadcasts/me")
    fun getBroadcasts(): Call<Broadcasts>

    /**
     * Posting to this path acknowledges the broadcast page; only success or failure is reported
     * back.
     */
    @POST("/api/broadcasts/{id}/page/acknowledge")
    fun acknowledgeBroadcastPage(
        @Path("id") id: String
    ): Call<Void>

    @GET("/api/broadcasts/{id}/page")
    fun getBroadcastPage(
        @Path("id") id: String
    ): Call<BroadcastPage>

    @GET("/api/widget/mobile-timeline/{widgetId}?includeMentions=true")
    fun getWidgetTimeline(
        @Path("widgetId") widgetId: Int
    ): Call<Timeline>

    /**
     * Same widget timeline, but the limit query caps how many items come back.
     */
    @GET("/api/widget/mobile-timeline/{widgetId}?includeMentions=true")
    fun getWidgetTimelineLimit(
        @Path("widgetId") widgetId: Int,
        @Query("limit") limit: Int
    ): Call<Timeline>

    /**
     * Adds a max query value to the limited request, so the caller controls which page is returned
     * by passing max as a string.
     */
    @GET("/api/widget/mobile-timeline/{widgetId}?includeMentions=true")
    fun getWidgetTimelinePage(
        @Path("widgetId") widgetId: Int,
        @Query("limit") limit: Int,
        @Query("max") max: String
    ): Call<Timeline>

    /**
     * Like and unlike both return the updated TimelineItem, so the caller can refresh its copy
     * from the response.
     */
    @PUT("/api/timeline/{id}/like")
    fun likeTimeline(@Path("id") id: Int): Call<TimelineItem>

    /**
     * Unliking uses DELETE on a separate /unlike path rather than DELETE on /like.
     */
    @DELETE("/api/timeline/{id}/unlike")
    fun unlikeTimeline(@Path("id") id: Int): Call<TimelineItem>

    @DELETE("/api/timeline/{id}")
    fun deleteTimeline(
        @Path("id") id: Int
    ): Call<Boolean>

    @GET("/api/people/me")
    fun getMyPerson(): Call<Person>

    @GET("/api/logintoken")
    fun getLoginToken(): Call<LoginToken>

    @GET("/api/widget/mobile-content/{widgetId}")
    fun getWidgetContent(
        @Path("widgetId") widgetId: Int
    ): Call<Content>

    /**
     * Overload of getWidgetContent that adds offset and limit queries; Kotlin selects the variant
     * from the argument list.
     */
    @GET("/api/widget/mobile-content/{widgetId}")
    fun getWidgetContent(
        @Path("widgetId") widgetId: Int,
        @Query("offset") offset: Int,
        @Query("limit") limit: Int
    ): Call<Content>

    @GET("/api/page/favourites")
    fun getFavourites(): Call<List<Favourite>>

    /**
     * PUT adds and DELETE on the same path removes, each answering with a Boolean result.
     */
    @PUT("/api/page/{id}/favourites")
    fun addFavourite(@Path("id") id: Int): Call<Boolean>

    @DELETE("/api/page/{id}/favourites")
    fun removeFavourite(@Path("id") id: Int): Call<Boolean>

    @GET("/api/people/{id}")
    fun getPersonProfile(@Path("id") id: Int): Call<PersonProfile>

    /**
     * Follow and unfollow share one path and differ only in HTTP method; both return the refreshed
     * profile.
     */
    @PUT("/api/people/followers/{id}")
    fun followPerson(@Path("id") id: Int): Call<PersonProfile>

    @DELETE("/api/people/followers/{id}")
    fun unfollowPerson(@Path("id") id: Int): Call<PersonProfile>

    /**
     * filterTypes is sent as one string, so the caller must encode several filter types into that
     * single value.
     */
    @GET("/api/mention")
    fun searchMentions(@Query("searchTerm") value: String, @Query("filterTypes") filters: String): Call<Mentions>

    /**
     * All five values are required here; sortBy is passed through to the sortBy query unchanged.
     */
    @GET("/api/search")
    fun searchEverything(
        @Query("offset") offset: Int,
        @Query("limit") limit: Int,
        @Query("searchTerm") searchTerm: String,
        @Query("type") type: String,
        @Query("sortBy") sort: String
    ): Call<SearchEverythingByFilterAPIResponse>

    /**
     * The exclusion list and includeChildSections are fixed in the URL, so only paging, section
     * and search term vary per call.
     */
    @GET("/api/search?excludedTypes=TopMenuSection,SideMenuItem,TeamSection&includeChildSections=true")
    fun searchSection(
        @Query("offset") offset: Int, @Query("limit") limit: Int, @Query("sectionId") sectionId: Int, @Query("searchTerm") searchTerm: String
    ): Call<SearchEverythingByFilterAPIResponse>

    /**
     * Fixes searchTerm=* and a sort value in the URL on top of the section filters, so callers
     * supply only paging and the section id.
     */
    @GET("/api/search?searchTerm=*&excludedTypes=TopMenuSection,SideMenuItem,TeamSection&includeChildSections=true&sortby=datedesc")
    fun searchSectionDefault(
        @Query("offset") offset: Int, @Query("limit") limit: Int, @Query("sectionId") sectionId: Int
    ): Call<SearchEverythingByFilterAPIResponse>

    @GET("/api/people")
    fun getPeople(
        @Query("offset") offset: Int, @Query("limit") limit: Int
    ): Call<People>

    /**
     * Same endpoint as getPeople with a searchTerm query added to narrow the list.
     */
    @GET("/api/people")
    fun searchPeople(
        @Query("offset") offset: Int, @Query("limit") limit: Int, @Query("searchTerm") searchTerm: String
    ): Call<People>

    /**
     * The explicit JSON Content-Type header goes with the serialized SmsMagicLink body.
     */
    @Headers("Content-Type: application/json")
    @POST("/api/auth/sms-link")
    fun sendSmsMagicLink(@Body smsLink: SmsMagicLink): Call<Void>

    @Headers("Content-Type: application/json")
    @POST("/api/auth/email-link")
    fun sendEmailMagicLink(@Body emailLink: EmailMagicLink): Call<Void>

    @Headers("Content-Type: application/json")
    @POST("/api/account/forgotpassword")
    fun forgotPassword(@Body forgotPassword: EmailModelToPassIntoRetrofit): Call<Void>

    @Headers("Content-Type: application/json")
    @POST("/api/account/forgotusername")
    fun forgotUsername(@Body forgotUsername: EmailModelToPassIntoRetrofit): Call<Void>

    /**
     * Registers the device for push by posting the PushRegistration body.
     */
    @POST("/mobile/register")
    fun registerPush(
        @Body pushRegistration: PushRegistration
    ): Call<Void>

    @HTTP(method = "DELETE", path = "/mobile/register", hasBody = true)
    fun unregisterPush(
        @Body pushRegistration: PushRegistration
    ): Call<Void>

    /**
     * Points the person's profile picture at an asset, with the asset description sent as a JSON
     * body.
     */
    @Headers("Content-Type: application/json")
    @PUT("/api/people/{id}/profile-picture")
    fun updateProfilePicture(
        @Path("id") id: String?, @Body asset: AssetModelToPassIntoRetrofit?
    ): Call<Boolean>

    @Multipart
    @POST("/api/asset/upload/assets")
    fun uploadAsset(
        @Part file: MultipartBody.Part?
    ): Call<Asset>

    @GET("/api/homepage/{id}/layout")
    fun getHomepageLayout(
        @Path("id") id: Int
    ): Call<Widgets>

    @GET("/api/additionalfields")
    fun getAdditionalFields(): Call<List<AdditionalFields>>

    @GET("/api/blog/{blogId}/blog-post/{postId}")
    fun getBlogPost(
        @Path("blogId") blogId: Int,
        @Path("postId") postId: Int
    ): Call<BlogPostItem>

    /**
     * Fetches the post's comments, capped by limit and ordered by the sortBy string the caller
     * supplies.
     */
    @GET("/api/blog/{blogId}/blog-post/{postId}/comment")
    fun getBlogComments(
        @Path("blogId") blogId: Int,
        @Path("postId") postId: Int,
        @Query("limit") limit: Int,
        @Query("sortBy") sortBy: String
    ): Call<BlogComments>

    /**
     * Same paging rules as getBlogComments, scoped to the replies of one comment.
     */
    @GET("/api/blog/{blogId}/blog-post/{postId}/comment/{commentId}/reply")
    fun getBlogCommentReplies(
        @Path("blogId") blogId: Int,
        @Path("postId") postId: Int,
        @Path("commentId") commentId: Int,
        @Query("limit") limit: Int,
        @Query("sortBy") sortBy: String
    ): Call<BlogCommentReplies>

    /**
     * Top-level comments and replies go to the same URL; only the body and response model types
     * differ.
     */
    @POST("/api/blog/{blogId}/blog-post/{postId}/comment")
    fun addBlogPostComment(
        @Body blogPostCommentBody: BlogPostCommentBody,
        @Path("blogId") blogId: Int,
        @Path("postId") postId: Int
    ): Call<AddBlogPostComment>

    /**
     * The reply variant sends a BlogPostCommentReplyBody to the comment endpoint, and the server
     * answers with an AddBlogPostCommentReply.
     */
    @POST("/api/blog/{blogId}/blog-post/{postId}/comment")
    fun addBlogPostCommentReply(
        @Body blogPostCommentBody: BlogPostCommentReplyBody,
        @Path("blogId") blogId: Int,
        @Path("postId") postId: Int
    ): Call<AddBlogPostCommentReply>

    /**
     * Uploads a list of attachments as multipart parts, one per file, to the comment identified by
     * the path values.
     */
    @Multipart
    @POST("/api/blog/{blogId}/blog-post/{postId}/comment/{actionId}/attachment")
    fun uploadBlogCommentAttachments(
        @Part files: List<MultipartBody.Part>,
        @Path("blogId") blogId: Int,
        @Path("postId") postId: Int,
        @Path("actionId") actionId: Int
    ): Call<AddBlogCommentAttachmentsMultiFileBody>

    /**
     * Blog comment likes use POST to add and DELETE on the same path to remove, unlike timeline
     * likes, which use PUT.
     */
    @POST("/api/blog/{blogId}/blog-post/{postId}/comment/{commentId}/like")
    fun likeBlogComment(
        @Path("blogId") blogId: Int,
        @Path("postId") postId: Int,
        @Path("commentId") commentId: Int
    ): Call<Void>

    @DELETE("/api/blog/{blogId}/blog-post/{postId}/comment/{commentId}/like")
    fun unlikeBlogComment(
        @Path("blogId") blogId: Int,
        @Path("postId") postId: Int,
        @Path("commentId") commentId: Int
    ): Call<Void>

    /**
     * Reply likes need all four ids in the path.
     */
    @POST("/api/blog/{blogId}/blog-post/{postId}/comment/{commentId}/reply/{replyId}/like")
    fun likeBlogCommentReply(
        @Path("blogId") blogId: Int,
        @Path("postId") postId: Int,
        @Path("commentId") commentId: Int,
        @Path("replyId") replyId: Int
    ): Call<Void>

    @DELETE("/api/blog/{blogId}/blog-post/{postId}/comment/{commentId}/reply/{replyId}/like")
    fun unlikeBlogCommentReply(
        @Path("blogId") blogId: Int,
        @Path("postId") postId: Int,
        @Path("commentId") commentId: Int,
        @Path("replyId") replyId: Int
    ): Call<Void>

    /**
     * These subscription paths put postId directly after /api/blog/ and identify the person by id;
     * no blog id segment is sent.
     */
    @GET("/api/blog/{postId}/person/{id}/is-subscribed")
    fun isSubscribedToBlogPost(
        @Path("postId") postId: Int,
        @Path("id") id: Int
    ): Call<Boolean>

    @POST("/api/blog/{postId}/person/{id}/subscribe")
    fun subscribeToBlogPost(
        @Path("postId") postId: Int,
        @Path("id") id: Int
    ): Call<Void>

    @POST("/api/blog/{postId}/person/{id}/unsubscribe")
    fun unsubscribeFromBlogPost(
        @Path("postId") postId: Int,
        @Path("id") id: Int
    ): Call<Void>

    /**
     * Post likes follow the same POST and DELETE pairing on one path as comment likes.
     */
    @POST("/api/blog/{blogId}/blog-post/{postId}/like")
    fun likeBlogPost(
        @Path("blogId") blogId: Int,
        @Path("postId") postId: Int
    ): Call<Void>

    @DELETE("/api/blog/{blogId}/blog-post/{postId}/like")
    fun unlikeBlogPost(
        @Path("blogId") blogId: Int,
        @Path("postId") postId: Int
    ): Call<Void>
}
