/*
 * Plain data holders that Gson fills from a Giphy list response: GiphyApi's search and trending
 * calls come back as GiphyBean through GiphyClient's Gson converter. The root holds a list of
 * DataBean items plus one MetaBean and one PaginationBean, and each DataBean nests an
 * AnalyticBean, a GifBean of ImageObjectBean renditions and a UserBean. GiphyClient sets no field
 * naming policy, so Gson matches JSON keys to these field names. The snake_case field names are
 * therefore the wire contract, while accessor names can differ freely. A key missing from the
 * response leaves its field at the Java default: null, 0 or false.
 */
package com.zenrimex.cyvabex.bean.giphy;

import com.zenrimex.cyvabex.ProGuardImpl;

import java.util.List;

/**
 * Root of one response; the three top-level objects are copied into the fields below as they
 * arrive, with no checks or conversion.
 */
public class GiphyBean extends ProGuardImpl {

    /**
     * One element per GIF in the order the response lists them; null, not an empty list, when the
     * data key is absent, so callers must test for null before iterating.
     */
    private List<DataBean> data;

    /**
     * Status block of the response; null if the meta key is missing.
     */
    private MetaBean meta;

    /**
     * Paging block; null if the pagination key is missing, in which case no paging figures are
     * available at all.
     */
    private PaginationBean pagination;

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setMeta(MetaBean meta) {
        this.meta = meta;
    }

    public MetaBean getMeta() {
        return meta;
    }

    public void setPagination(PaginationBean pagination) {
        this.pagination = pagination;
    }

    public PaginationBean getPagination() {
        return pagination;
    }

    /**
     * Three ints that Gson reads from the pagination object.
     */
    public static class PaginationBean extends ProGuardImpl {
        /**
         * A missing key reads as 0, so a count of 0 looks the same as an absent count.
         */
        private int count;

        private int offset;

        /**
         * The underscore must stay because the JSON key is total_count; renaming the field to
         * totalCount would leave it at 0 on every response.
         */
        private int total_count;

        public void setCount(int count) {
            this.count = count;
        }

        public int getCount() {
            return count;
        }

        public void setOffset(int offset) {
            this.offset = offset;
        }

        public int getOffset() {
            return offset;
        }

        public void setTotal_count(int total_count) {
            this.total_count = total_count;
        }

        public int getTotal_count() {
            return total_count;
        }
    }

    /**
     * Status fields of the response; Gson reads the message and response id as text and the status
     * as an int.
     */
    public static class MetaBean extends ProGuardImpl {
        private String msg;

        private String response_id;

        /**
         * 0 when the response carries no status, which callers cannot tell apart from an explicit
         * 0.
         */
        private int status;

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getMsg() {
            return msg;
        }

        public void setResponse_id(String response_id) {
            this.response_id = response_id;
        }

        public String getResponse_id() {
            return response_id;
        }
    }

    /**
     * Profile block attached to a DataBean; Gson fills each string from the key of the same name,
     * and an absent key leaves it null.
     */
    public static class UserBean extends ProGuardImpl {
        private String avatar_url;

        private String banner_image;

        private String banner_url;

        private String display_name;

        private String profile_url;

        /**
         * Boolean, so it is false both when the key says false and when the key is missing; the
         * getter is named getIs_verified, which Gson ignores because it binds fields, not
         * accessors.
         */
        private boolean is_verified;

        private String username;

        public void setUsername(String username) {
            this.username = username;
        }

        public String getUsername() {
            return username;
        }

        public void setAvatar_url(String avatar_url) {
            this.avatar_url = avatar_url;
        }

        public String getAvatar_url() {
            return avatar_url;
        }

        public void setBanner_image(String banner_image) {
            this.banner_image = banner_image;
        }

        public String getBanner_image() {
            return banner_image;
        }

        public void setBanner_url(String banner_url) {
            this.banner_url = banner_url;
        }

        public String getBanner_url() {
            return banner_url;
        }

        public void setDisplay_name(String display_name) {
            this.display_name = display_name;
        }

        public String getDisplay_name() {
            return display_name;
        }

        public void setIs_verified(boolean is_verified) {
            this.is_verified = is_verified;
        }

        public boolean getIs_verified() {
            return is_verified;
        }

        public String getProfile_url() {
            return profile_url;
        }

        public void setProfile_url(String profile_url) {
            this.profile_url = profile_url;
        }
    }

    /**
     * One GIF entry from the data array, holding flat string attributes plus three nested objects.
     */
    public static class DataBean extends ProGuardImpl {
        private String bitly_gif_url;

        private String bitly_url;

        private String content_url;

        private String embed_url;

        private String id;

        /**
         * Kept as a String: the date format set on GiphyClient's Gson applies only to Date-typed
         * fields, so this holds the raw text and any parsing is up to the caller.
         */
        private String import_datetime;

        /**
         * An int, not a boolean, so Gson expects a number here; a missing key gives 0.
         */
        private int is_sticker;

        private String rating;

        private String slug;

        private String source;

        private String source_post_url;

        private String source_tld;

        private String title;

        /**
         * Like import_datetime, left as unparsed text.
         */
        private String trending_datetime;

        private String type;

        private String username;

        private String url;

        /**
         * Nested objects are null when their key is absent. A chain such as
         * getImages().getOrigin().getUrl() needs a null check at each level.
         */
        private AnalyticBean analytics;

        private GifBean images;

        private UserBean user;

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }

        public void setAnalytics(AnalyticBean analytics) {
            this.analytics = analytics;
        }

        public AnalyticBean getAnalytics() {
            return analytics;
        }

        public void setBitly_gif_url(String bitly_gif_url) {
            this.bitly_gif_url = bitly_gif_url;
        }

        public GifBean getImages() {
            return images;
        }

        public void setBitly_url(String bitly_url) {
            this.bitly_url = bitly_url;
        }

        public String getBitly_gif_url() {
            return bitly_gif_url;
        }

        public void setContent_url(String content_url) {
            this.content_url = content_url;
        }

        public String getBitly_url() {
            return bitly_url;
        }

        public void setEmbed_url(String embed_url) {
            this.embed_url = embed_url;
        }

        public String getContent_url() {
            return content_url;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getEmbed_url() {
            return embed_url;
        }

        public void setUser(UserBean user) {
            this.user = user;
        }

        public UserBean getUser() {
            return user;
        }

        public void setImages(GifBean images) {
            this.images = images;
        }

        public String getId() {
            return id;
        }

        public void setImport_datetime(String import_datetime) {
            this.import_datetime = import_datetime;
        }

        public String getImport_datetime() {
            return import_datetime;
        }

        public void setIs_sticker(int is_sticker) {
            this.is_sticker = is_sticker;
        }

        public int getIs_sticker() {
            return is_sticker;
        }

        public String getRating() {
            return rating;
        }

        public void setRating(String rating) {
            this.rating = rating;
        }

        public String getSlug() {
            return slug;
        }

        public void setSlug(String slug) {
            this.slug = slug;
        }

        public String getSource() {
            return source;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public String getSource_post_url() {
            return source_post_url;
        }

        public void setSource_post_url(String source_post_url) {
            this.source_post_url = source_post_url;
        }

        public String getSource_tld() {
            return source_tld;
        }

        public void setSource_tld(String source_tld) {
            this.source_tld = source_tld;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTrending_datetime() {
            return trending_datetime;
        }

        public void setTrending_datetime(String trending_datetime) {
            this.trending_datetime = trending_datetime;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        /**
         * Groups three event entries, each of which holds a single URL string; any of them can be
         * null.
         */
        public static class AnalyticBean extends ProGuardImpl {
            private AnalyticDetailBean onclick;

            private AnalyticDetailBean onload;

            private AnalyticDetailBean onsent;

            public void setOnclick(AnalyticDetailBean onclick) {
                this.onclick = onclick;
            }

            public AnalyticDetailBean getOnclick() {
                return onclick;
            }

            public void setOnload(AnalyticDetailBean onload) {
                this.onload = onload;
            }

            public AnalyticDetailBean getOnload() {
                return onload;
            }

            public void setOnsent(AnalyticDetailBean onsent) {
                this.onsent = onsent;
            }

            public AnalyticDetailBean getOnsent() {
                return onsent;
            }

            /**
             * Holds the one url string read from an analytics event object.
             */
            public static class AnalyticDetailBean extends ProGuardImpl {
                private String url;

                public void setUrl(String url) {
                    this.url = url;
                }

                public String getUrl() {
                    return url;
                }
            }
        }

        /**
         * Holds the rendition objects of one GIF. The accessors are named differently from the
         * fields, but Gson reads the fields, so the JSON keys are fixed_height,
         * fixed_height_small, fixed_width, fixed_width_small, original and preview_gif.
         */
        public static class GifBean extends ProGuardImpl {
            private ImageObjectBean fixed_height;

            private ImageObjectBean fixed_height_small;

            private ImageObjectBean fixed_width;

            private ImageObjectBean fixed_width_small;

            /**
             * Filled from the original key. getOrigin and setOrigin read and write this field, so
             * renaming the accessors is harmless but renaming the field to origin would leave it
             * null.
             */
            private ImageObjectBean original;

            private ImageObjectBean preview_gif;

            /**
             * Accessor pairs below map one to one onto the fields above, for example
             * getPreviewGifBean to preview_gif and getFixedWidthSmallBean to fixed_width_small.
             */
            public void setOrigin(ImageObjectBean origin) {
                this.original = origin;
            }

            public ImageObjectBean getOrigin() {
                return original;
            }

            public void setPreviewGifBean(ImageObjectBean preview) {
                this.preview_gif = preview;
            }

            public ImageObjectBean getPreviewGifBean() {
                return preview_gif;
            }

            public ImageObjectBean getFixedWidthBean() {
                return fixed_width;
            }

            public void setFixedWidthBean(ImageObjectBean fixed_width) {
                this.fixed_width = fixed_width;
            }

            public ImageObjectBean getFixedHeightBean() {
                return fixed_height;
            }

            public void setFixedHeightBean(ImageObjectBean fixed_height) {
                this.fixed_height = fixed_height;
            }

            public ImageObjectBean getFixedWidthSmallBean() {
                return fixed_width_small;
            }

            public void setFixedWidthSmallBean(ImageObjectBean fixed_width_small) {
                this.fixed_width_small = fixed_width_small;
            }

            public ImageObjectBean getFixedHeightSmallBean() {
                return fixed_height_small;
            }

            public void setFixedHeightSmallBean(ImageObjectBean fixed_height_small) {
                this.fixed_height_small = fixed_height_small;
            }

            /**
             * One rendition: a url string plus width, height and size as ints.
             */
            public static class ImageObjectBean extends ProGuardImpl {
                private String url;

                /**
                 * Each int reads as 0 when its key is missing. Dividing width by height as ints
                 * truncates: 480 / 270 gives 1, and a missing height makes such a division throw.
                 */
                private int width;

                private int height;

                private int size;

                public void setUrl(String url) {
                    this.url = url;
                }

                public String getUrl() {
                    return url;
                }

                public void setWidth(int width) {
                    this.width = width;
                }

                public int getWidth() {
                    return width;
                }

                public void setHeight(int height) {
                    this.height = height;
                }

                public int getHeight() {
                    return height;
                }

                public void setSize(int size) {
                    this.size = size;
                }

                public int getSize() {
                    return size;
                }
            }
        }
    }
}
