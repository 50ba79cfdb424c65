/*
 * Maps a RecyclerView view type to a message holder and the row layout it inflates. Most content
 * kinds come in pairs, where the even value uses an _in layout and the next odd value uses the
 * _out layout. These values match what MessageHolderUtils.getStateFlags produces: a log's type
 * doubled, plus one bit for direction. The view type is passed on to each holder, and
 * MessageHolderUtils.getHighlightColor keys off the same values. Rows are inflated with
 * attachToRoot false because RecyclerView attaches them itself, and any value not listed throws.
 */
package com.zenrimex.cyvabex.im.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvabex.R;

public class MessageHolderFactory {

    // Even view types are incoming, odd ones outgoing (see MessageHolderUtils.getStateFlags)
    public static MessageHolder create(Context context, ViewGroup parent, int viewType, RecyclerView recyclerView) {
        // The inflater comes from the given context, not from the parent's context.
        final LayoutInflater inflater = LayoutInflater.from(context);
        switch (viewType) {
            // Types 4 and 5 are plain text rows with link handling; they are also the only values
            // besides 50 that get a highlight color.
            case 4: {
                return new LinkTextHolder(inflater.inflate(R.layout.row_item_message_text_in, parent, false), viewType, recyclerView);
            }
            case 5: {
                return new LinkTextHolder(inflater.inflate(R.layout.row_item_message_text_out, parent, false), viewType, recyclerView);
            }
            // The incoming call values share one holder and layout; for example, 200 is what
            // getStateFlags yields for an incoming log of type 100 (100 << 1 | 0).
            case 0:
            case 2:
            case 200: {
                return new CallMessageHolder(inflater.inflate(R.layout.row_item_message_call_in, parent, false), viewType, recyclerView);
            }
            // These are the outgoing counterparts; 201 comes from type 100 with the outgoing bit
            // set (100 << 1 | 1).
            case 1:
            case 3:
            case 201: {
                return new CallMessageHolder(inflater.inflate(R.layout.row_item_message_call_out, parent, false), viewType, recyclerView);
            }
            // Even and odd values alike map to the single info layout, so info rows look the same
            // in either direction. Values 32 and 33 include every log whose state is 108, because
            // getStateFlags forces those logs to type 16.
            case 8:
            case 9:
            case 14:
            case 15:
            case 19:
            case 21:
            case 22:
            case 30:
            case 31:
            case 32:
            case 33:
            case 39:
            case 41:
            case 53:
            case 55: {
                return new InfoMessageHolder(inflater.inflate(R.layout.row_item_message_info, parent, false), viewType, recyclerView);
            }
            // Types 56 and 50 reuse the incoming text layout with their own holders and have no
            // odd case, so 57 or 51 would fall through to default and throw.
            case 56: {
                return new FriendAcceptedMessageHolder(inflater.inflate(R.layout.row_item_message_text_in, parent, false), viewType, recyclerView);
            }
            case 50: {
                return new ContentTextMessageHolder(inflater.inflate(R.layout.row_item_message_text_in, parent, false), viewType, recyclerView);
            }
            case 34: {
                return new VoiceMessageHolder(inflater.inflate(R.layout.row_item_message_voice_in, parent, false), viewType, recyclerView);
            }
            case 35: {
                return new VoiceMessageHolder(inflater.inflate(R.layout.row_item_message_voice_out, parent, false), viewType, recyclerView);
            }
            case 36: {
                return new LocationMessageHolder(inflater.inflate(R.layout.row_item_location_in, parent, false), viewType, recyclerView);
            }
            case 37: {
                return new LocationMessageHolder(inflater.inflate(R.layout.row_item_location_out, parent, false), viewType, recyclerView);
            }
            // A group invite has separate in and out layouts, but the same holder handles both.
            case 46: {
                return new GroupInviteMessageHolder(inflater.inflate(R.layout.row_item_message_group_invite_in, parent, false), viewType, recyclerView);
            }
            case 47: {
                return new GroupInviteMessageHolder(inflater.inflate(R.layout.row_item_message_group_invite_out, parent, false), viewType, recyclerView);
            }
            // Values 44 and 45 come from getStateFlags forcing type 22 for Giphy logs.
            case 44: {
                return new GifMessageHolder(inflater.inflate(R.layout.row_item_message_gif_in, parent, false), viewType, recyclerView);
            }
            case 45: {
                return new GifMessageHolder(inflater.inflate(R.layout.row_item_message_gif_out, parent, false), viewType, recyclerView);
            }
            // Values 58 and 59 come from getStateFlags forcing type 29 for conference-schedule
            // logs.
            case 58: {
                return new ConfScheduledMessageHolder(inflater.inflate(R.layout.row_item_message_conf_scheduled_in, parent, false), viewType, recyclerView);
            }
            case 59: {
                return new ConfScheduledMessageHolder(inflater.inflate(R.layout.row_item_message_conf_scheduled_out, parent, false), viewType, recyclerView);
            }
            // Values 42 and 43 are reached when a sticker has a raw resource (forced type 21);
            // this holder plays it as an animation.
            case 42: {
                return new StickerDynamicMessageHolder(inflater.inflate(R.layout.row_item_message_sticker_dynamic_in, parent, false), viewType, recyclerView);
            }
            case 43: {
                return new StickerDynamicMessageHolder(inflater.inflate(R.layout.row_item_message_sticker_dynamic_out, parent, false), viewType, recyclerView);
            }
            // Values 48 and 49 are reached for stickers whose resource exists but is not raw
            // (forced type 24).
            case 48: {
                return new StickerStaticMessageHolder(inflater.inflate(R.layout.row_item_message_sticker_static_in, parent, false), viewType, recyclerView);
            }
            case 49: {
                return new StickerStaticMessageHolder(inflater.inflate(R.layout.row_item_message_sticker_static_out, parent, false), viewType, recyclerView);
            }
            case 10: {
                return new NameCardMessageHolder(inflater.inflate(R.layout.row_item_message_name_card_in, parent, false), viewType, recyclerView);
            }
            case 11: {
                return new NameCardMessageHolder(inflater.inflate(R.layout.row_item_message_name_card_out, parent, false), viewType, recyclerView);
            }
            case 12: {
                return new ImageMessageHolder(inflater.inflate(R.layout.row_item_message_image_in, parent, false), viewType, recyclerView);
            }
            case 13: {
                return new ImageMessageHolder(inflater.inflate(R.layout.row_item_message_image_out, parent, false), viewType, recyclerView);
            }
            case 16: {
                return new VideoMessageHolder(inflater.inflate(R.layout.row_item_message_video_in, parent, false), viewType, recyclerView);
            }
            case 17: {
                return new VideoMessageHolder(inflater.inflate(R.layout.row_item_message_video_out, parent, false), viewType, recyclerView);
            }
            case 24: {
                return new LinkHolder(inflater.inflate(R.layout.row_item_message_link_in, parent, false), viewType, recyclerView);
            }
            case 25: {
                return new LinkHolder(inflater.inflate(R.layout.row_item_message_link_out, parent, false), viewType, recyclerView);
            }
            // Guide rows have a single layout and only the even value.
            case 26: {
                return new GuideFixedHolder(inflater.inflate(R.layout.row_item_message_guide, parent, false), viewType, recyclerView);
            }
            // Throwing instead of returning null makes an unmapped type fail at creation, with the
            // offending value in the message.
            default:
                throw new IllegalArgumentException("MessageHolderFactory.create invalid type : " + viewType);
        }
    }
}
