/*
 * Declares the feed REST API for the AWS API Gateway mobile SDK, which builds a client from this
 * interface. Each method pairs an HTTP method with a path. Path parameters fill the braced
 * segments, query parameters are appended, and the JSON body is parsed into the declared return
 * type. Each call returns its result directly, so it blocks until the response arrives and belongs
 * off the main thread. Image and tag listings share the next, previous, tags and thumbnail query
 * parameters. The OPTIONS operations take no arguments and return Empty.
 */
package com.selrirex.allconnect.android;

import com.amazonaws.mobileconnectors.apigateway.annotation.Operation;
import com.amazonaws.mobileconnectors.apigateway.annotation.Parameter;
import com.amazonaws.mobileconnectors.apigateway.annotation.Service;
import com.selrirex.allconnect.android.model.BaseAPIConfig;
import com.selrirex.allconnect.android.model.Empty;
import com.selrirex.allconnect.android.model.ImageModel;
import com.selrirex.allconnect.android.model.ImageVote;
import com.selrirex.allconnect.android.model.ImagesModel;
import com.selrirex.allconnect.android.model.TagsImageModel;
import com.selrirex.allconnect.android.model.TagsModel;

/**
 * Every relative operation path below is joined to this base endpoint.
 */
@Service(endpoint = "https://feed-api.example/v1")
public interface AllConnectFeedClient {
    /**
     * DELETE and GET share the single-image path; the delete answers with Empty, so nothing is
     * read from its body.
     */
    @Operation(path = "/api/images/{image_id}", method = "DELETE")
    Empty apiImagesImageIdDelete(@Parameter(name = "image_id", location = "path") String imageId);

    @Operation(path = "/api/images/{image_id}", method = "GET")
    ImageModel apiImagesImageIdGet(@Parameter(name = "image_id", location = "path") String imageId);

    @Operation(path = "/api/images/{image_id}", method = "OPTIONS")
    Empty apiImagesImageIdOptions();

    /**
     * Vote and unvote are POSTs that send no body; both answer with an ImageVote carrying the
     * image's vote count.
     */
    @Operation(path = "/api/images/{image_id}/unvote", method = "POST")
    ImageVote apiImagesImageIdUnvotePost(@Parameter(name = "image_id", location = "path") String imageId);

    @Operation(path = "/api/images/{image_id}/vote", method = "POST")
    ImageVote apiImagesImageIdVotePost(@Parameter(name = "image_id", location = "path") String imageId);

    /**
     * Latest-images listing; the my, rated and tag listings below take the same four query
     * parameters in the same order.
     */
    @Operation(path = "/api/images/latest", method = "GET")
    ImagesModel apiImagesLatestGet(@Parameter(name = "next", location = "query") String next, @Parameter(name = "previous", location = "query") String previous, @Parameter(name = "tags", location = "query") String tags, @Parameter(name = "thumbnail", location = "query") String thumbnail);

    @Operation(path = "/api/images/latest", method = "OPTIONS")
    Empty apiImagesLatestOptions();

    /**
     * The my and rated listings return the same ImagesModel as the latest listing; my has no
     * OPTIONS operation in this interface.
     */
    @Operation(path = "/api/images/my", method = "GET")
    ImagesModel apiImagesMyGet(@Parameter(name = "next", location = "query") String next, @Parameter(name = "previous", location = "query") String previous, @Parameter(name = "tags", location = "query") String tags, @Parameter(name = "thumbnail", location = "query") String thumbnail);

    @Operation(path = "/api/images/rated", method = "GET")
    ImagesModel apiImagesRatedGet(@Parameter(name = "next", location = "query") String next, @Parameter(name = "previous", location = "query") String previous, @Parameter(name = "tags", location = "query") String tags, @Parameter(name = "thumbnail", location = "query") String thumbnail);

    @Operation(path = "/api/images/rated", method = "OPTIONS")
    Empty apiImagesRatedOptions();

    /**
     * The tag listing returns TagsModel rather than an image page, although it takes the same
     * query parameters.
     */
    @Operation(path = "/api/tags", method = "GET")
    TagsModel apiTagsGet(@Parameter(name = "next", location = "query") String next, @Parameter(name = "previous", location = "query") String previous, @Parameter(name = "tags", location = "query") String tags, @Parameter(name = "thumbnail", location = "query") String thumbnail);

    @Operation(path = "/api/tags", method = "OPTIONS")
    Empty apiTagsOptions();

    /**
     * Per-tag listings add the tag as a path segment and return TagsImageModel.
     */
    @Operation(path = "/api/tags/{tag}/images/latest", method = "GET")
    TagsImageModel apiTagsTagImagesLatestGet(@Parameter(name = "tag", location = "path") String tag, @Parameter(name = "next", location = "query") String next, @Parameter(name = "previous", location = "query") String previous, @Parameter(name = "tags", location = "query") String tags, @Parameter(name = "thumbnail", location = "query") String thumbnail);

    @Operation(path = "/api/tags/{tag}/images/latest", method = "OPTIONS")
    Empty apiTagsTagImagesLatestOptions();

    @Operation(path = "/api/tags/{tag}/images/rated", method = "GET")
    TagsImageModel apiTagsTagImagesRatedGet(@Parameter(name = "tag", location = "path") String tag, @Parameter(name = "next", location = "query") String next, @Parameter(name = "previous", location = "query") String previous, @Parameter(name = "tags", location = "query") String tags, @Parameter(name = "thumbnail", location = "query") String thumbnail);

    @Operation(path = "/api/tags/{tag}/images/rated", method = "OPTIONS")
    Empty apiTagsTagImagesRatedOptions();

    /**
     * The root GET returns BaseAPIConfig, whose images object holds the upload and content
     * settings.
     */
    @Operation(path = "/", method = "GET")
    BaseAPIConfig rootGet();

    @Operation(path = "/", method = "OPTIONS")
    Empty rootOptions();
}
