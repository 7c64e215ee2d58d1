package com.selnevio.core.views.drawingBoard;

import java.util.List;
import java.util.Map;

/**
 * 画板触摸相关的监听器.
 */

public interface DrawBoardTouchListener {
    /**
     * 加载文字内容并显示.
     *
     * @param start 开始标记
     * @param end 结束标签
     * @param x 添加的x
     * @param y 添加的y
     * @param text 文字内容
     * @param buttons 按钮
     * @param maxWidth 最大的显示长度
     * @param lineHeight 文字的最小高度
     */
    void onTextAdded(String start, String end, float x, float y, String text, List<float[]> buttons, int maxWidth, int lineHeight);


    /**
     * 画笔设置更改响应.
     * @param doodleParams 画笔属性
     */
    void onSettingsChanged(Map doodleParams);

    /**
     * 编辑状态改变响应.
     * @param editing 当前是否是编辑状态
     */
    void onEditingStateChanged(boolean editing);

    /**
     * 拖动状态改变
     * @param isDragging 是否正在拖动
     */
    void onDragStateChanged(boolean isDragging);

    /**
     * 编辑状态类型.
     */
    enum EditType{DRAWBOARD, TEXTEDITOR, DRAG}

    /**
     * The mode is one of EditType: board drawing, text editing or dragging.
     */
    void setDrawBoardMode(EditType type);

    EditType getDrawBoardMode();

    /**
     * The text editor that receives the current edits.
     */
    void setCurrentTextEditor(TextEditorView textEditor);

    TextEditorView getCurrentTextEditor();

    /**
     * Records whether the current touch started inside a text editor.
     */
    void setStartFromTextEditor(boolean startFromTextEditor);

    boolean getStartFromTextEditor();

    void onBoardCleared();

    /**
     * Scale factor of the board, passed on so content can be sized to match.
     */
    void setCurrentScaleFactor(float factor);
}
