/*
 * Builds the client control screen for a multimedia block: URL and playlist text fields, transport
 * and option buttons, volume and brightness sliders, and a paged list of soundbox positions, laid
 * out in one or two columns depending on panel width. The constructor copies the menu's initial
 * PlaybackState into mutable fields. Most controls edit those fields and then call sendState,
 * which re-reads the playlist text, adopts the server's current track when the live playlist
 * matches, and sends the whole state as a PlaybackConfigPayload. Previous, next and restart also
 * send a PlaybackCommandPayload. Each frame, the footer shows live status from
 * ClientPlaybackManager.
 */
package com.torvania.multimedia.client.gui;

import com.torvania.multimedia.client.media.ClientPlaybackManager;
import com.torvania.multimedia.client.media.PlaybackStatus;
import com.torvania.multimedia.network.PlaybackCommandPayload;
import com.torvania.multimedia.network.PlaybackConfigPayload;
import com.torvania.multimedia.world.MultimediaMenu;
import com.torvania.multimedia.world.PlaybackCommand;
import com.torvania.multimedia.world.PlaybackState;
import com.torvania.multimedia.world.VideoQuality;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.network.PacketDistributor;

public class MultimediaScreen extends AbstractContainerScreen<MultimediaMenu> {
    /**
     * Soundbox buttons are always created for this many rows; rows beyond visibleSoundboxRows are
     * hidden rather than left unbuilt.
     */
    private static final int MAX_SOUNDBOX_ROWS = 8;
    private static final int PAD = 12;
    private static final int GAP = 8;
    private static final int ROW = 20;

    private EditBox urlBox;
    private EditBox playlistBox;
    private EditBox playlistEntryBox;
    private VolumeSlider volumeSlider;
    private BrightnessSlider brightnessSlider;
    private Button qualityButton;
    private Button playButton;
    private Button loopButton;
    private Button shuffleButton;
    private Button audioOnlyButton;
    private Button videoMutedButton;

    private boolean playing;
    private boolean loop;
    private boolean shuffle;
    private boolean audioOnly;
    private boolean videoMuted;
    private VideoQuality quality;
    /**
     * Playback position in milliseconds, sent with every state; only OK and restart reset it to
     * zero, so every other send repeats the value the screen opened with.
     */
    private long timestamp;
    /**
     * Index of the selected playlist entry; it can come from the server through
     * followServerPlaylist.
     */
    private int playlistIndex;
    /**
     * Computed in init as 2 to MAX_SOUNDBOX_ROWS, and used as the page size for soundbox paging.
     */
    private int visibleSoundboxRows;
    /**
     * Top edge of the status footer, rewritten by every createLayout call.
     */
    private int footerY;
    /**
     * Rebuilt from the playlist text field on each followServerPlaylist, so text typed directly
     * into that field takes effect on the next send.
     */
    private List<String> playlist;
    /**
     * Positions offered in the soundbox list, in the menu's order followed by any selected
     * positions the menu did not offer.
     */
    private List<BlockPos> soundboxCandidates;
    /**
     * A LinkedHashSet, so duplicates are ignored and the list sent to the server keeps insertion
     * order.
     */
    private final Set<BlockPos> selectedSoundboxes = new LinkedHashSet<>();
    private final List<Button> soundboxButtons = new ArrayList<>();
    private Button soundboxPageButton;
    /**
     * Zero-based page of the soundbox list; updateSoundboxButtons clamps it to the current page
     * count.
     */
    private int soundboxPage;

    public MultimediaScreen(MultimediaMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);

        // The default label positions are zeroed; renderLabels draws nothing, and the title is
        // drawn in render instead.
        this.titleLabelX = 0;
        this.titleLabelY = 0;
        this.inventoryLabelX = 0;
        this.inventoryLabelY = 0;

        PlaybackState state = menu.initialState();
        this.playing = state.playing();
        this.loop = state.loop();
        this.shuffle = state.shuffle();
        this.audioOnly = state.audioOnly();
        this.videoMuted = state.videoMuted();
        this.quality = state.quality();
        this.timestamp = state.timestampMillis();
        this.playlistIndex = state.playlistIndex();
        // Copied into an ArrayList so add, remove and swap can change it.
        this.playlist = new ArrayList<>(state.playlist());
        this.selectedSoundboxes.addAll(state.soundboxes());
        this.soundboxCandidates = new ArrayList<>(menu.soundboxCandidates());
        // Selected soundboxes that the menu no longer offers are appended to the candidates so
        // they stay visible and can still be deselected.
        for (BlockPos soundbox : selectedSoundboxes) {
            if (!soundboxCandidates.contains(soundbox)) {
                soundboxCandidates.add(soundbox);
            }
        }
    }

    @Override
    protected void init() {
        // The panel keeps a 12 pixel margin on each side but stays within fixed bounds, e.g. a 400
        // wide window gives 376, and a 900 wide one gives 540. Both sizes must be set before
        // super.init, which centres the panel from them.
        this.imageWidth = Math.min(540, Math.max(300, this.width - 24));
        this.imageHeight = Math.min(340, Math.max(280, this.height - 24));
        super.init();
        // init runs again when the window is resized, so the list is emptied to hold only the
        // buttons built in this pass.
        soundboxButtons.clear();

        Layout layout = createLayout();
        this.footerY = layout.footerY();
        int mainX = layout.mainX();
        int mainY = layout.mainY();
        int mainWidth = layout.mainWidth();
        // Fields are at least 80 pixels wide even if the layout leaves less.
        int fieldWidth = Math.max(80, mainWidth);

        this.urlBox = new EditBox(this.font, mainX, mainY + 12, fieldWidth, 18,
            Component.translatable("screen.torvania_multimedia.url"));
        this.urlBox.setMaxLength(4096);
        this.urlBox.setValue(this.menu.initialState().url());
        this.addRenderableWidget(this.urlBox);

        this.playlistBox = new EditBox(this.font, mainX, mainY + 44, fieldWidth, 18,
            Component.translatable("screen.torvania_multimedia.playlist"));
        this.playlistBox.setMaxLength(12000);
        // The playlist is edited as one line of entries joined by " | "; parsePlaylist turns it
        // back into a list.
        this.playlistBox.setValue(String.join(" | ", playlist));
        this.addRenderableWidget(this.playlistBox);

        int entryY = mainY + 76;
        int iconSize = 20;
        // Four 20 pixel buttons placed 24 apart span 3 * 24 + 20 = 92 pixels.
        int controlWidth = iconSize * 4 + 12;
        int entryWidth = Math.max(72, fieldWidth - controlWidth - GAP);
        this.playlistEntryBox = new EditBox(this.font, mainX, entryY, entryWidth, 18,
            Component.translatable("screen.torvania_multimedia.add_url"));
        this.playlistEntryBox.setMaxLength(4096);
        this.addRenderableWidget(this.playlistEntryBox);

        int controlsX = mainX + entryWidth + GAP;
        this.addRenderableWidget(iconButton(controlsX, entryY, iconSize, 20, "+",
            "button.torvania_multimedia.add_url", button -> this.addPlaylistEntry()));
        this.addRenderableWidget(iconButton(controlsX + 24, entryY, iconSize, 20, "-",
            "button.torvania_multimedia.remove_url", button -> this.removePlaylistEntry()));
        this.addRenderableWidget(iconButton(controlsX + 48, entryY, iconSize, 20, "^",
            "button.torvania_multimedia.move_up", button -> this.movePlaylistEntry(-1)));
        this.addRenderableWidget(iconButton(controlsX + 72, entryY, iconSize, 20, "v",
            "button.torvania_multimedia.move_down", button -> this.movePlaylistEntry(1)));

        int transportY = entryY + 28;
        this.addRenderableWidget(iconButton(mainX, transportY, 32, 20, "<<",
            "button.torvania_multimedia.previous", button -> {
                this.sendState(this.playing);
                this.sendCommand(PlaybackCommand.PREVIOUS);
            }));
        this.playButton = this.addRenderableWidget(iconButton(mainX + 36, transportY, 32, 20, "",
            "button.torvania_multimedia.play_pause", button -> {
                // Play and pause have no command of their own; the new flag travels in the full
                // state.
                this.playing = !this.playing;
                this.sendState(this.playing);
                this.updateButtons();
            }));
        this.addRenderableWidget(iconButton(mainX + 72, transportY, 32, 20, ">>",
            "button.torvania_multimedia.next", button -> {
                this.sendState(this.playing);
                this.sendCommand(PlaybackCommand.NEXT);
            }));
        this.addRenderableWidget(iconButton(mainX + 108, transportY, 32, 20, "R",
            "button.torvania_multimedia.seek_zero", button -> this.restartCurrentMedia()));
        this.addRenderableWidget(iconButton(mainX + 144, transportY, 32, 20, "OK",
            "button.torvania_multimedia.apply", button -> this.loadCurrentInputAndPlay()));

        int sliderX = mainX + 184;
        // The slider takes the width left after five 32 pixel transport buttons spaced 36 apart
        // (180 pixels plus a 4 pixel gap).
        int sliderWidth = Math.max(74, fieldWidth - 184);
        this.volumeSlider = this.addRenderableWidget(new VolumeSlider(sliderX, transportY, sliderWidth, 20,
            this.menu.initialState().volume()));

        int optionY = transportY + 28;
        int loopWidth = Math.max(54, Math.min(72, fieldWidth / 5));
        int shuffleWidth = Math.max(68, Math.min(84, fieldWidth / 4));
        // With fieldWidth 376: loop = 72, shuffle = 84, mode = min(76, (376 - 72 - 84 - 24) / 2 =
        // 98) = 76. The video button then gets the rest, 376 - 256 = 120.
        int modeWidth = Math.max(58, Math.min(76, (fieldWidth - loopWidth - shuffleWidth - 24) / 2));
        int loopX = mainX;
        int shuffleX = loopX + loopWidth + GAP;
        int audioX = shuffleX + shuffleWidth + GAP;
        int videoX = audioX + modeWidth + GAP;
        this.loopButton = this.addRenderableWidget(iconButton(loopX, optionY, loopWidth, 20, "",
            "button.torvania_multimedia.loop", button -> {
                this.loop = !this.loop;
                this.sendState(this.playing);
                this.updateButtons();
            }));
        this.shuffleButton = this.addRenderableWidget(iconButton(shuffleX, optionY, shuffleWidth, 20, "",
            "button.torvania_multimedia.shuffle", button -> {
                this.shuffle = !this.shuffle;
                this.sendState(this.playing);
                this.updateButtons();
            }));
        this.audioOnlyButton = this.addRenderableWidget(iconButton(audioX, optionY, modeWidth, 20, "",
            "button.torvania_multimedia.audio_only", button -> {
                this.audioOnly = !this.audioOnly;
                // Audio only and video only exclude each other, so turning one on clears the
                // other. Turning one off leaves the other as it was.
                if (this.audioOnly) {
                    this.videoMuted = false;
                }
                this.sendState(this.playing);
                this.updateButtons();
            }));
        this.videoMutedButton = this.addRenderableWidget(iconButton(videoX, optionY,
            Math.max(50, fieldWidth - (videoX - mainX)), 20, "",
            "button.torvania_multimedia.video_only", button -> {
                this.videoMuted = !this.videoMuted;
                if (this.videoMuted) {
                    this.audioOnly = false;
                }
                this.sendState(this.playing);
                this.updateButtons();
            }));

        int videoY = optionY + 28;
        int qualityWidth = Math.min(76, Math.max(58, fieldWidth / 4));
        this.brightnessSlider = this.addRenderableWidget(new BrightnessSlider(mainX, videoY,
            fieldWidth - qualityWidth - GAP, 20, this.menu.initialState().brightness()));
        this.qualityButton = this.addRenderableWidget(iconButton(mainX + fieldWidth - qualityWidth, videoY, qualityWidth, 20, "",
            "button.torvania_multimedia.quality", button -> {
                // Cycles through qualities by next(), and the label is refreshed in updateButtons.
                this.quality = this.quality.next();
                this.sendState(this.playing);
                this.updateButtons();
            }));

        int soundboxY = layout.soundboxY();
        // Rows are 19 pixels apart, with 22 pixels kept for the heading and page button, e.g. 150
        // pixels of height gives (150 - 22) / 19 = 6 rows.
        int soundboxHeight = Math.max(36, footerY - soundboxY - GAP);
        this.visibleSoundboxRows = Math.min(MAX_SOUNDBOX_ROWS,
            Math.max(2, (soundboxHeight - 22) / 19));
        // All eight buttons are built. Each captures its slot number, not a list index, and
        // toggleSoundbox adds the page offset when clicked.
        for (int i = 0; i < MAX_SOUNDBOX_ROWS; i++) {
            int buttonIndex = i;
            Button button = this.addRenderableWidget(Button.builder(Component.empty(),
                    clicked -> this.toggleSoundbox(buttonIndex))
                .bounds(layout.soundboxX(), soundboxY + 14 + i * 19, layout.soundboxWidth(), 18)
                .tooltip(Tooltip.create(Component.translatable("button.torvania_multimedia.toggle_soundbox")))
                .build());
            soundboxButtons.add(button);
        }
        this.soundboxPageButton = this.addRenderableWidget(iconButton(layout.soundboxX(), soundboxY + 14 + visibleSoundboxRows * 19 + 3,
            layout.soundboxWidth(), 18, "", "button.torvania_multimedia.soundbox_page", button -> {
                // Page count is the ceiling of candidates over rows, at least 1, e.g. 13
                // candidates in 6 rows give 3 pages, and clicking on page 3 wraps back to page 1.
                int pages = Math.max(1, (soundboxCandidates.size() + visibleSoundboxRows - 1) / visibleSoundboxRows);
                soundboxPage = (soundboxPage + 1) % pages;
                updateSoundboxButtons();
            }));

        this.updateButtons();
    }

    /**
     * Recomputes positions from leftPos and topPos and also writes footerY as a side effect. At
     * 430 pixels or more the soundbox list gets a 132 pixel column to the right. Otherwise it sits
     * 172 pixels below the main controls at full width. For example, imageWidth 540 gives
     * mainWidth 540 - 24 - 132 - 8 = 376. The footer always starts 50 pixels above the panel
     * bottom.
     */
    private Layout createLayout() {
        int x = this.leftPos + PAD;
        int y = this.topPos + 28;
        this.footerY = this.topPos + this.imageHeight - 50;
        boolean twoColumns = this.imageWidth >= 430;
        if (twoColumns) {
            int soundboxWidth = 132;
            int mainWidth = this.imageWidth - PAD * 2 - soundboxWidth - GAP;
            return new Layout(x, y, mainWidth, x + mainWidth + GAP, y, soundboxWidth, footerY);
        }
        int mainWidth = this.imageWidth - PAD * 2;
        return new Layout(x, y, mainWidth, x, y + 172, mainWidth, footerY);
    }

    private Button iconButton(int x, int y, int w, int h, String icon, String tooltipKey,
                              Button.OnPress onPress) {
        return Button.builder(Component.literal(icon), onPress)
            .bounds(x, y, w, h)
            .tooltip(Tooltip.create(Component.translatable(tooltipKey)))
            .build();
    }

    /**
     * Blank input does nothing; otherwise the entry is appended, selected, written back to both
     * fields and sent.
     */
    private void addPlaylistEntry() {
        String entry = this.playlistEntryBox.getValue().trim();
        if (entry.isEmpty()) {
            return;
        }
        // The text is re-parsed first so direct edits in the playlist field are kept, not
        // overwritten by the stored list.
        this.playlist = parsePlaylist(this.playlistBox.getValue());
        this.playlist.add(entry);
        this.playlistIndex = this.playlist.size() - 1;
        this.playlistBox.setValue(String.join(" | ", this.playlist));
        this.playlistEntryBox.setValue("");
        this.sendState(this.playing);
    }

    private void removePlaylistEntry() {
        this.followServerPlaylist();
        if (this.playlist.isEmpty()) {
            return;
        }
        // Removes the selected entry, clamped to the last one. Removing index 2 of three leaves
        // two entries, and the index is clamped to 1.
        this.playlist.remove(Math.min(this.playlistIndex, this.playlist.size() - 1));
        this.playlistIndex = Math.max(0, Math.min(this.playlistIndex, this.playlist.size() - 1));
        this.playlistBox.setValue(String.join(" | ", this.playlist));
        this.sendState(this.playing);
    }

    /**
     * Takes the server's index only when the live playlist equals the parsed text exactly and the
     * indices differ, so a locally edited playlist is never replaced. A blank URL field stays
     * blank, so sendState keeps falling back to the playlist entry.
     */
    private void followServerPlaylist() {
        this.playlist = parsePlaylist(this.playlistBox.getValue());
        // Follow the track the server moved to (next/previous) instead of sending the screen's old one back.
        PlaybackState live = ClientPlaybackManager.stateFor(this.menu.blockPos());
        // PlaybackState.EMPTY is compared by identity as the marker for no live state.
        if (live != PlaybackState.EMPTY && live.playlist().equals(this.playlist) && live.playlistIndex() != this.playlistIndex) {
            this.playlistIndex = live.playlistIndex();
            if (!this.urlBox.getValue().isBlank()) {
                this.urlBox.setValue(live.url());
            }
        }
    }

    /**
     * Sends a complete state built from the screen fields, not a diff. When the sliders are not
     * built yet, their values come from the menu's initial state.
     */
    private void sendState(boolean desiredPlaying) {
        this.followServerPlaylist();
        float volume = this.volumeSlider == null ? this.menu.initialState().volume() : this.volumeSlider.volume();
        float brightness = this.brightnessSlider == null ? this.menu.initialState().brightness()
            : this.brightnessSlider.brightness();
        String url = this.urlBox.getValue().trim();
        // An empty URL field falls back to the selected playlist entry.
        if (!this.playlist.isEmpty() && url.isBlank()) {
            url = this.playlist.get(Math.min(this.playlistIndex, this.playlist.size() - 1));
        }
        PlaybackState state = new PlaybackState(
            url,
            this.playlist,
            this.playlistIndex,
            desiredPlaying,
            this.timestamp,
            this.loop,
            this.shuffle,
            volume,
            brightness,
            this.quality,
            this.audioOnly,
            this.videoMuted,
            this.menu.blockPos(),
            1,
            1
        );
        // The set is copied into a new list in its insertion order.
        state = state.withSoundboxes(new ArrayList<>(this.selectedSoundboxes));
        PacketDistributor.sendToServer(new PlaybackConfigPayload(this.menu.blockPos(), state));
    }

    private void loadCurrentInputAndPlay() {
        // OK rewinds to zero and forces playing, so the URL and playlist as typed are applied and
        // started from the start.
        this.timestamp = 0L;
        this.playing = true;
        this.sendState(true);
        this.updateButtons();
    }

    private void restartCurrentMedia() {
        // Zeroed locally as well, so the next config this screen sends carries position zero.
        this.timestamp = 0L;
        this.sendCommand(PlaybackCommand.RESTART);
    }

    private void sendCommand(PlaybackCommand command) {
        PacketDistributor.sendToServer(new PlaybackCommandPayload(this.menu.blockPos(), command));
    }

    /**
     * Swaps the selected entry with its neighbour and keeps it selected. Moves past either end are
     * clamped, e.g. moving up from index 0 gives to = 0 and returns without sending.
     */
    private void movePlaylistEntry(int delta) {
        this.followServerPlaylist();
        if (this.playlist.size() < 2) {
            return;
        }
        int from = Math.max(0, Math.min(this.playlistIndex, this.playlist.size() - 1));
        int to = Math.max(0, Math.min(from + delta, this.playlist.size() - 1));
        if (from == to) {
            return;
        }
        Collections.swap(this.playlist, from, to);
        this.playlistIndex = to;
        this.playlistBox.setValue(String.join(" | ", this.playlist));
        this.sendState(this.playing);
    }

    /**
     * Refreshes labels and tooltips from the fields. Each widget is null-checked, so widgets not
     * yet built are skipped.
     */
    private void updateButtons() {
        if (this.playButton != null) {
            this.playButton.setMessage(Component.literal(this.playing ? "||" : ">"));
            this.playButton.setTooltip(Tooltip.create(
                Component.translatable(this.playing ? "button.torvania_multimedia.pause"
                    : "button.torvania_multimedia.play")));
        }
        if (this.loopButton != null) {
            // Toggle labels show "[x] " when on and "[ ] " when off.
            this.loopButton.setMessage(Component.literal((this.loop ? "[x] " : "[ ] ") + "Loop"));
        }
        if (this.shuffleButton != null) {
            this.shuffleButton.setMessage(Component.literal((this.shuffle ? "[x] " : "[ ] ") + "Shuffle"));
        }
        if (this.audioOnlyButton != null) {
            this.audioOnlyButton.setMessage(Component.literal((this.audioOnly ? "[x] " : "[ ] ") + "Audio"));
        }
        if (this.videoMutedButton != null) {
            this.videoMutedButton.setMessage(Component.literal((this.videoMuted ? "[x] " : "[ ] ") + "Video"));
        }
        if (this.qualityButton != null) {
            this.qualityButton.setMessage(Component.literal(this.quality.label()));
        }
        updateSoundboxButtons();
    }

    /**
     * Converts a page slot to a list index, e.g. page 1 with 6 rows and slot 2 gives index 8.
     * Empty slots are ignored.
     */
    private void toggleSoundbox(int pageSlot) {
        int index = soundboxPage * visibleSoundboxRows + pageSlot;
        if (index >= soundboxCandidates.size()) {
            return;
        }
        BlockPos pos = soundboxCandidates.get(index);
        // remove returns false when the position was not selected, so the same click toggles in
        // either direction.
        if (!selectedSoundboxes.remove(pos)) {
            selectedSoundboxes.add(pos);
        }
        sendState(playing);
        updateSoundboxButtons();
    }

    /**
     * Hides slots past the visible row count or past the end of the list. Each label shows the
     * selection mark and the coordinates, cut to the button width minus 10 pixels.
     */
    private void updateSoundboxButtons() {
        for (int slot = 0; slot < soundboxButtons.size(); slot++) {
            int index = soundboxPage * visibleSoundboxRows + slot;
            Button button = soundboxButtons.get(slot);
            if (slot >= visibleSoundboxRows || index >= soundboxCandidates.size()) {
                button.visible = false;
                continue;
            }
            BlockPos pos = soundboxCandidates.get(index);
            button.visible = true;
            String prefix = selectedSoundboxes.contains(pos) ? "[x] " : "[ ] ";
            String label = prefix + pos.getX() + " " + pos.getY() + " " + pos.getZ();
            button.setMessage(Component.literal(this.font.plainSubstrByWidth(label, button.getWidth() - 10)));
        }
        if (soundboxPageButton != null) {
            int pages = Math.max(1, (soundboxCandidates.size() + visibleSoundboxRows - 1) / visibleSoundboxRows);
            // Pulls the page back into range when the page count shrinks, e.g. after a resize
            // shows more rows per page.
            soundboxPage = Math.min(soundboxPage, pages - 1);
            soundboxPageButton.visible = pages > 1;
            soundboxPageButton.setMessage(Component.literal((soundboxPage + 1) + "/" + pages));
        }
    }

    /**
     * Splits on a literal pipe, since the character is escaped for the regex, trims each part and
     * drops empty ones. For example, "a | | b" gives [a, b] and an empty string gives an empty
     * list.
     */
    private static List<String> parsePlaylist(String raw) {
        List<String> entries = new ArrayList<>();
        for (String part : raw.split("\\|")) {
            String entry = part.trim();
            if (!entry.isEmpty()) {
                entries.add(entry);
            }
        }
        return entries;
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        // Draws the outer panel, an inset body and the footer strip, then the two section
        // backgrounds, from a layout recomputed for the current frame.
        graphics.fill(this.leftPos, this.topPos, this.leftPos + this.imageWidth,
            this.topPos + this.imageHeight, 0xF014161B);
        graphics.fill(this.leftPos + 6, this.topPos + 22,
            this.leftPos + this.imageWidth - 6, this.topPos + this.imageHeight - 6, 0xE00B0D12);
        graphics.fill(this.leftPos + 10, this.footerY - 4,
            this.leftPos + this.imageWidth - 10, this.topPos + this.imageHeight - 10, 0xDD111722);
        Layout layout = createLayout();
        section(graphics, layout.mainX() - 4, layout.mainY() - 4, layout.mainWidth() + 8,
            footerY - layout.mainY() - GAP);
        section(graphics, layout.soundboxX() - 4, layout.soundboxY() - 4, layout.soundboxWidth() + 8,
            footerY - layout.soundboxY() - GAP);
    }

    /**
     * Sections 10 pixels tall or less are skipped. Otherwise a fill is drawn with a one pixel line
     * along its top edge.
     */
    private static void section(GuiGraphics graphics, int x, int y, int width, int height) {
        if (height <= 10) {
            return;
        }
        graphics.fill(x, y, x + width, y + height, 0xAA101319);
        graphics.fill(x, y, x + width, y + 1, 0xFF2B3440);
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Background, then widgets via super, then text, with tooltips last so they appear above
        // everything else.
        this.renderBackground(graphics, mouseX, mouseY, partialTick);
        super.render(graphics, mouseX, mouseY, partialTick);
        Layout layout = createLayout();
        graphics.drawString(this.font, this.title, this.leftPos + PAD, this.topPos + 9, 0xFFFFFF, false);
        label(graphics, "screen.torvania_multimedia.url", layout.mainX(), layout.mainY());
        label(graphics, "screen.torvania_multimedia.playlist", layout.mainX(), layout.mainY() + 32);
        label(graphics, "screen.torvania_multimedia.add_url", layout.mainX(), layout.mainY() + 64);
        label(graphics, "screen.torvania_multimedia.soundboxes", layout.soundboxX(), layout.soundboxY());
        // When there are no candidates, a placeholder line replaces the empty button column.
        if (soundboxCandidates.isEmpty()) {
            graphics.drawString(this.font, Component.translatable("screen.torvania_multimedia.soundboxes_none"),
                layout.soundboxX(), layout.soundboxY() + 18, 0x778399, false);
        }
        this.renderStatus(graphics);
        this.renderTooltip(graphics, mouseX, mouseY);
    }

    private void label(GuiGraphics graphics, String key, int x, int y) {
        graphics.drawString(this.font, Component.translatable(key), x, y, 0x9DB8FF, false);
    }

    private void renderStatus(GuiGraphics graphics) {
        // Live state is looked up by the master position and falls back to the menu's initial
        // state when none is known. The other lookups use the chosen state's master position.
        PlaybackState liveState = ClientPlaybackManager.stateFor(this.menu.initialState().masterPos());
        PlaybackState state = liveState == PlaybackState.EMPTY ? this.menu.initialState() : liveState;
        PlaybackStatus status = ClientPlaybackManager.statusFor(state.masterPos());
        String message = ClientPlaybackManager.statusMessageFor(state.masterPos());
        long frames = ClientPlaybackManager.uploadedFrameCount(state.masterPos());
        int audioMs = ClientPlaybackManager.audioBufferMillis(state.masterPos());
        int textX = this.leftPos + PAD;
        int textWidth = this.imageWidth - PAD * 2;
        int color = status == PlaybackStatus.ERROR ? 0xFF7777 : 0xDDEEFF;
        // This block is shown as master only when its own position equals the state's master
        // position.
        String role = this.menu.blockPos().equals(state.masterPos()) ? "Master" : "Slave";
        String line = prettyStatus(status) + " | " + role + " | " + state.displayWidth() + "x" + state.displayHeight()
            + " | Frames " + frames + " | Audio " + audioMs + "ms | Boxes " + state.soundboxes().size();
        graphics.drawString(this.font, this.font.plainSubstrByWidth(line, textWidth), textX, footerY + 2, color, false);
        String options = (state.loop() ? "Loop On" : "Loop Off") + " | " + (state.shuffle() ? "Shuffle On" : "Shuffle Off");
        options += " | Bri " + Math.round(state.brightness() * 100.0f) + "%";
        options += " | Q " + state.quality().label();
        // Audio only is checked first, so at most one mode note is shown.
        if (state.audioOnly()) {
            options += " | Audio only";
        } else if (state.videoMuted()) {
            options += " | Video only";
        }
        graphics.drawString(this.font, this.font.plainSubstrByWidth(options, textWidth), textX, footerY + 14, 0xAAB8CC, false);
        // A non-blank status message replaces the help line and is drawn in a different colour.
        Component bottom = !message.isBlank() ? Component.literal(message)
            : Component.translatable("screen.torvania_multimedia.help");
        int bottomColor = !message.isBlank() ? 0xFFB0B0 : 0x8F9DB3;
        graphics.drawString(this.font, this.font.plainSubstrByWidth(bottom.getString(), textWidth), textX, footerY + 26, bottomColor, false);
    }

    /**
     * Capitalises only the first letter of the enum name, e.g. ERROR becomes "Error".
     */
    private static String prettyStatus(PlaybackStatus status) {
        String name = status.name().toLowerCase(Locale.ROOT);
        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    /**
     * Screen coordinates for the main column, the soundbox column and the footer top.
     */
    private record Layout(int mainX, int mainY, int mainWidth, int soundboxX, int soundboxY, int soundboxWidth, int footerY) {
    }

    /**
     * Holds volume directly as the slider's 0 to 1 value, clamped on creation. The label is a
     * rounded percent, e.g. 0.456 shows "46%".
     */
    private final class VolumeSlider extends AbstractSliderButton {
        private VolumeSlider(int x, int y, int width, int height, float initialVolume) {
            super(x, y, width, height, Component.empty(), Math.max(0.0D, Math.min(1.0D, initialVolume)));
            this.setTooltip(Tooltip.create(Component.translatable("screen.torvania_multimedia.volume")));
            this.updateMessage();
        }

        private float volume() {
            return (float) this.value;
        }

        @Override
        protected void updateMessage() {
            this.setMessage(Component.literal(String.format(Locale.ROOT, "%.0f%%", this.value * 100.0D)));
        }

        @Override
        protected void applyValue() {
            // Every value change sends the full state, not only the volume.
            MultimediaScreen.this.sendState(MultimediaScreen.this.playing);
        }
    }

    private final class BrightnessSlider extends AbstractSliderButton {
        private BrightnessSlider(int x, int y, int width, int height, float initialBrightness) {
            // Brightness in [-1, 1] is mapped onto the slider's [0, 1] range.
            super(x, y, width, height, Component.empty(),
                (Math.max(-1.0D, Math.min(1.0D, initialBrightness)) + 1.0D) / 2.0D);
            this.setTooltip(Tooltip.create(
                Component.translatable("screen.torvania_multimedia.brightness")));
            this.updateMessage();
        }

        /**
         * Inverts the constructor's mapping, e.g. a slider value of 0.25 gives -0.5, shown as "Bri
         * -50%"; the %+d format always shows the sign.
         */
        private float brightness() {
            return (float) (this.value * 2.0D - 1.0D);
        }

        @Override
        protected void updateMessage() {
            this.setMessage(Component.literal(String.format(Locale.ROOT, "Bri %+d%%",
                Math.round(this.brightness() * 100.0f))));
        }

        @Override
        protected void applyValue() {
            // As with volume, each change sends the whole state with the current playing flag.
            MultimediaScreen.this.sendState(MultimediaScreen.this.playing);
        }
    }
}
