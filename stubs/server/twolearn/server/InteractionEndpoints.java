package twolearn.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import twolearn.server.StubServer.Endpoint;
import twolearn.server.StubServer.Reply;
import twolearn.server.StubServer.Request;

import static twolearn.server.StubServer.fail;
import static twolearn.server.StubServer.ok;

/**
 * 后台服务替身的互动分享和话题社区部分。状态在 StubServer 的 data 里：interactions（互动动态）和 topics（话题，
 * 可带分享的链接 LINKURL、标题 TITLE、题图 TITLEPIC）。一行有 ID、USERID、TXT、IMAGES（文件 id）、
 * COMMENTS（USERID、CONTENT）、PRAISERS（点过赞的用户 id，每人算一次）、TIME（毫秒）。
 * 评论接口两种都用（话题社区也发 SEND_COMMENT_INTERACTION），按 topicid 在两个集合里找。
 */
class InteractionEndpoints {

    private final StubServer server;

    InteractionEndpoints(StubServer server) {
        this.server = server;
    }

    @Endpoint("GET_INTERACTION_ALL")
    Reply interactions(Request r) {
        return feed("interactions", null, r);
    }

    @Endpoint("GET_INTERACTION_MINE")
    Reply myInteractions(Request r) {
        return feed("interactions", r.str("userid"), r);
    }

    @Endpoint("GET_TOPIC_ALL")
    Reply topics(Request r) {
        return feed("topics", null, r);
    }

    @Endpoint("GET_TOPIC_MINE")
    Reply myTopics(Request r) {
        return feed("topics", r.str("userid"), r);
    }

    /** 发一条互动：文字（URL 编码）和逗号分开的图片 id，两样都没有或图片不存在时不收。 */
    @Endpoint("SEND_INTERACTION_CONTENT")
    Reply send(Request r) {
        String content = r.dec("content").trim();
        JsonArray images = new JsonArray();
        for (String id : r.str("images").split(",")) {
            if (id.length() > 0) {
                if (server.fileName(id) == null) {
                    return fail(500, "图片不存在");
                }
                images.add(new JsonPrimitive(id));
            }
        }
        if (server.userById(r.str("userid")) == null || (content.length() == 0 && images.size() == 0)) {
            return fail(500, "提交失败");
        }
        JsonObject post = new JsonObject();
        synchronized (server) {
            post.addProperty("ID", "i" + (server.list("interactions").size() + 1));
            post.addProperty("USERID", r.str("userid"));
            post.addProperty("TXT", content);
            post.add("IMAGES", images);
            post.add("COMMENTS", new JsonArray());
            post.add("PRAISERS", new JsonArray());
            post.addProperty("TIME", System.currentTimeMillis());
            server.list("interactions").add(post);
        }
        return ok("success");
    }

    /** 评论一条互动或话题。 */
    @Endpoint("SEND_COMMENT_INTERACTION")
    Reply comment(Request r) {
        JsonObject post = post(r.str("topicid"), "interactions", "topics");
        if (post == null || server.userById(r.str("userid")) == null) {
            return fail(500, "评论失败");
        }
        JsonObject comment = new JsonObject();
        comment.addProperty("USERID", r.str("userid"));
        comment.addProperty("CONTENT", r.dec("content"));
        synchronized (server) {
            post.getAsJsonArray("COMMENTS").add(comment);
        }
        return ok("success");
    }

    @Endpoint("SEND_PRAISE_INTERACTION")
    Reply praise(Request r) {
        return praise(r, "interactions");
    }

    @Endpoint("SEND_PRAISE_TOPIC")
    Reply praiseTopic(Request r) {
        return praise(r, "topics");
    }

    /** 点赞：每个用户对一条只算一次。 */
    private Reply praise(Request r, String collection) {
        JsonObject post = post(r.str("topicid"), collection);
        if (post == null || server.userById(r.str("userid")) == null) {
            return fail(500, "点赞失败");
        }
        JsonPrimitive user = new JsonPrimitive(r.str("userid"));
        synchronized (server) {
            if (!post.getAsJsonArray("PRAISERS").contains(user)) {
                post.getAsJsonArray("PRAISERS").add(user);
            }
        }
        return ok("success");
    }

    private JsonObject post(String id, String... collections) {
        for (String collection : collections) {
            JsonObject post = server.find(collection, "ID", id);
            if (post != null) {
                return post;
            }
        }
        return null;
    }

    /** 一个集合（userid 不为 null 时只要这个人的）新的在前，按页给出应用读的字段。 */
    private Reply feed(String collection, String userid, Request r) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        synchronized (server) {
            for (JsonElement e : server.list(collection)) {
                JsonObject post = e.getAsJsonObject();
                if (userid == null || post.get("USERID").getAsString().equals(userid)) {
                    rows.add(row(post));
                }
            }
        }
        Collections.sort(rows, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(b.get("sortdate").getAsLong(), a.get("sortdate").getAsLong());
            }
        });
        return ok(StubServer.page(rows, r, "username", "userimage", "txt", "topicid", "supports", "sortdate", "images",
                "comments", "linkurl", "titlepic", "title"));
    }

    private JsonObject row(JsonObject post) {
        JsonObject author = server.userById(post.get("USERID").getAsString());
        JsonObject row = new JsonObject();
        row.addProperty("username", author.get("USERNAME").getAsString());
        row.addProperty("userimage", author.get("IMAGEURL").getAsString());
        row.addProperty("txt", post.get("TXT").getAsString());
        row.addProperty("topicid", post.get("ID").getAsString());
        row.addProperty("supports", post.getAsJsonArray("PRAISERS").size());
        row.addProperty("sortdate", post.get("TIME").getAsLong());
        row.add("images", post.get("IMAGES"));
        JsonArray comments = new JsonArray();
        for (JsonElement e : post.getAsJsonArray("COMMENTS")) {
            JsonObject c = e.getAsJsonObject();
            JsonObject comment = new JsonObject();
            comment.addProperty("commentuser", server.userById(c.get("USERID").getAsString()).get("USERNAME").getAsString());
            comment.addProperty("commentcontent", c.get("CONTENT").getAsString());
            comments.add(comment);
        }
        row.add("comments", comments);
        String link = post.has("LINKURL") ? post.get("LINKURL").getAsString() : "";
        // 链接是本服务上的网页时给出完整地址
        row.addProperty("linkurl", link.length() > 0 && !link.contains("://") ? server.host() + link : link);
        row.addProperty("titlepic", post.has("TITLEPIC") ? post.get("TITLEPIC").getAsString() : "");
        row.addProperty("title", post.has("TITLE") ? post.get("TITLE").getAsString() : "");
        return row;
    }
}
