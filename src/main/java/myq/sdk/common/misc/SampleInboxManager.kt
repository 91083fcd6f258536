/*
 * An in-memory ItemProvider seeded with four fixed unread messages at construction. getCount
 * counts the unread ones, setFilter removes a message by id, and applyFilter marks a message as
 * read. Every caller shares the single instance in the companion object, so changes made through
 * one caller are seen by all of them.
 */
package myq.sdk.common.misc

class SampleInboxManager : ItemProvider {
    private val messages = ArrayList<InboxMessage>()

    override fun getCount(): Int {
        // Counts only unread messages, so a fresh instance gives 4 and marking one read gives 3.
        return messages.count { message -> message.isRead() == false }
    }

    override fun getItems(): ArrayList<InboxMessage> {
        // Returns the live backing list, so callers see later removals and read changes, and
        // whatever they change in it changes this provider too.
        return messages
    }

    override fun setFilter(index: String) {
        for (item in messages) {
            if (item.getMessageId() == index) {
                // Breaking right after the removal ends the loop before iterating a modified list;
                // only the first message with that id is removed.
                messages.remove(item)
                break
            }
        }
    }

    override fun applyFilter(index: String) {
        // Unlike setFilter this does not stop at the first match, so every message with that id is
        // marked read.
        for (item in messages) {
            if (item.getMessageId() == index) {
                item.setRead(true)
            }
        }
    }

    companion object {
        val instance = SampleInboxManager()
    }

    init {
        // All four seeds share the date, title, subtitle, body text and link, and differ only in
        // their id and the ButtonColor name stored as the image source.
        messages.add(InboxMessage("1", "Jan 1, 3:45pm", ButtonColor.POWEROUTAGE.name,"Garage Door","AMAZON ALERT", "Lorem ipsum dolor sit amet, consectetuer adipiscing elit, sed diam nonummy nibh euismod tincidunt ut laoreet dolore magna aliquam erat volutpat. Ut wisi enim ad minim veniam, quis nostrud exerci tation ullamcorper suscipit lobortis nisl ut aliquip ex ea commodo consequat. Duis autem vel eum iriure dolor", false, "https://pub.s1.exacttarget.com/x3u4ghebr3l"))
        messages.add(InboxMessage("2", "Jan 1, 3:45pm", ButtonColor.MARKETING.name,"Garage Door","AMAZON ALERT", "Lorem ipsum dolor sit amet, consectetuer adipiscing elit, sed diam nonummy nibh euismod tincidunt ut laoreet dolore magna aliquam erat volutpat. Ut wisi enim ad minim veniam, quis nostrud exerci tation ullamcorper suscipit lobortis nisl ut aliquip ex ea commodo consequat. Duis autem vel eum iriure dolor", false, "https://pub.s1.exacttarget.com/x3u4ghebr3l"))
        messages.add(InboxMessage("3", "Jan 1, 3:45pm", ButtonColor.OILCHAIN.name,"Garage Door","AMAZON ALERT", "Lorem ipsum dolor sit amet, consectetuer adipiscing elit, sed diam nonummy nibh euismod tincidunt ut laoreet dolore magna aliquam erat volutpat. Ut wisi enim ad minim veniam, quis nostrud exerci tation ullamcorper suscipit lobortis nisl ut aliquip ex ea commodo consequat. Duis autem vel eum iriure dolor", false, "https://pub.s1.exacttarget.com/x3u4ghebr3l"))
        messages.add(InboxMessage("4", "Jan 1, 3:45pm", ButtonColor.PHOTOEYE.name,"Garage Door","AMAZON ALERT", "Lorem ipsum dolor sit amet, consectetuer adipiscing elit, sed diam nonummy nibh euismod tincidunt ut laoreet dolore magna aliquam erat volutpat. Ut wisi enim ad minim veniam, quis nostrud exerci tation ullamcorper suscipit lobortis nisl ut aliquip ex ea commodo consequat. Duis autem vel eum iriure dolor", false, "https://pub.s1.exacttarget.com/x3u4ghebr3l"))
    }
}
