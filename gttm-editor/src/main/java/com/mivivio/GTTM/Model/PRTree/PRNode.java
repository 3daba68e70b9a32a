/*
 * Models a binary tree of nodes, each holding a set of head notes, a recipe code and primary and
 * secondary children, and keeps three cached values in step as the tree is edited. Each structural
 * or head edit (setChildren, setSecondaryChild, setHead and the add and remove head methods) ends
 * with the same three calls. updateHeadAndDiscendantSet and updateDepth push changes up toward the
 * root, and updateAncestorSet pushes ancestor sets down. getSharedAncestor, isAncestorOf, getPath
 * and getScore read those cached sets, so they are only right after that sequence has run. getLUB
 * merges two trees node by node, and makeJDOMElement writes a tree out as nested pr elements.
 */
package com.mivivio.GTTM.Model.PRTree;

import com.mivivio.GTTM.Model.MusicXML.Note;
import com.mivivio.GTTM.Model.MusicXML.StartTimeComparator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

import org.jdom.Attribute;
import org.jdom.Element;

public class PRNode {
    /**
     * ノートヘッド
     */
    protected TreeSet head;
    /**
     * ヘッドのレシピ
     */
    protected int headRecipe;

    /**
     * progressionのレシピ番号
     */
    public static final int PROGRESSION = 0;
    /**
     * weakのレシピ番号
     */
    public static final int WEAK = 1;
    /**
     * strongのレシピ番号
     */
    public static final int STRONG = 2;

    /***
     * レシピの文字列リスト
     */
    private static final String[] recipeString = {"progression", "weak", "strong"};

    /**
     * A single empty node shared through the class, built like any other node: no children and the
     * PROGRESSION recipe.
     */
    public final static PRNode PLNode_TOP = new PRNode();
    /***
     * 子ノード
     */
    protected PRNode
            primary, secondary;
    /**
     * 木の階層における親ノード
     */
    protected PRNode parent;
    /**
     * 親の中での自分の位置 (0: ルート, 1: primary, 2: secondary)
     */
    int priSec;
    /**
     * 深さ（子ノードの深さを越える）。1 はロック状態も表す
     */
    int depth;
    /***
     * 自分の祖先ノードすべてのセット
     * ルートは、親がいないので空
     */
    protected Set ancestor;
    /**
     * 子孫のノートのセット
     */
    protected TreeSet discendantNotes;
    /**
     * primary 側をたどった葉の先頭ノート
     */
    protected Note theHead;

    /**
     * Both note sets are TreeSets using StartTimeComparator, so first() and last() follow that
     * comparator, and two notes it compares as equal are kept only once. priSec and depth stay at
     * their default 0 until a parent or an update sets them.
     */
    public PRNode() {
        ancestor = new HashSet();

        head = new TreeSet(new StartTimeComparator());
        discendantNotes = new TreeSet(new StartTimeComparator());

        headRecipe = PRNode.PROGRESSION;

        primary = null;
        secondary = null;
        parent = null;

    }

    /***
     * 参照を切ってから super.finalize() を呼ぶ
     *
     * @throws Throwable
     */
    protected void finalize() throws Throwable {
        // Drops the links to neighbouring nodes and sets; any later call on the instance would hit
        // these nulled fields.
        parent = null;
        primary = null;
        secondary = null;
        head = null;
        ancestor = null;
        discendantNotes = null;
        super.finalize();
    } // finalizeここまで

    /**
     * ２つのtreeをjoinする
     *
     * @param targetNode 引数
     * @return join した木のルートノード
     */
    public PRNode lub(PRNode targetNode) {
        // Nodes of the input trees are not relinked; the result is built from new nodes only.
        return getLUB(targetNode);
    }

    /**
     * @param targetNode 引数
     * @return join した木のルートノード
     */

    private PRNode getLUB(PRNode targetNode) {
        // Recursion pairs the two trees position by position, primary with primary and secondary
        // with secondary; a branch present in only one tree gives null there. The recipe is the
        // smaller code, so WEAK (1) with STRONG (2) gives WEAK.
        PRNode lubNode, tmppri, tmpsec;

        lubNode = new PRNode();

        Set aaHeads = getHead();
        Set bHeads = targetNode.getHead();

        Set tempHeads = new HashSet();

        // 各ノートヘッドのLUB
        Iterator ahi = aaHeads.iterator();
        // Tries every pair of heads, so a heads times b heads lubNote calls; pairs whose result is
        // null add nothing, and the set may end empty.
        while (ahi.hasNext()) {

            Note aNote = (Note) ahi.next();
            Iterator bhi = bHeads.iterator();
            while (bhi.hasNext()) {
                Note bNote = (Note) bhi.next();
                Note lNote = aNote.lubNote(bNote);
                if (lNote != null)
                    tempHeads.add(lNote);

            }
        }
        // Merges overlapping candidates before they become the new head.
        tempHeads = concreteChord(tempHeads);

        // These heads last only if the new node stays a leaf: setChildren below calls
        // updateHeadAndDiscendantSet, which replaces a non-leaf's head with its primary child's
        // head, or leaves it empty if only a secondary exists.
        lubNode.head.clear();
        lubNode.head.addAll(tempHeads);

        Iterator thii = tempHeads.iterator();
        while (thii.hasNext()) {
            Note tNote = (Note) thii.next();
        }

        tmppri = null;
        tmpsec = null;

        // primary部分のLUB
        if (primary != null && targetNode.getPrimary() != null) {
            tmppri = primary.getLUB(targetNode.getPrimary());
        }

        // secondary部分のLUB
        if (secondary != null && targetNode.getSecondary() != null) {
            tmpsec = secondary.getLUB(targetNode.getSecondary());
        }
        // トップの親子関係を設定
        lubNode.setChildren(tmppri, tmpsec, ((headRecipe < targetNode.headRecipe) ? headRecipe : targetNode.headRecipe));

        // &joined nodeを返す
        return lubNode;
    }

    /**
     * 和音に対応し、繰り返しnoteの重なりを切り出す
     * 頭から見て、最初のノートのみが、キーとして扱われ
     * 一つでも切り出しに成功すれば、成功とする（concretedANote）
     * 一つも切り出されなければ、最初のノートを出力に出す。
     *
     * @param tempHeads
     * @return 入力のNoteSetに対するConcrete後のNoteSet
     */
    private Set concreteChord(Collection tempHeads) {
        // Repeatedly takes the first note as key and asks it for a concrete note with each of the
        // others. i counts keys in a row that found nothing: on a miss the key moves to the end
        // and i drops by one; on any hit the key is dropped, each hit partner is replaced by its
        // concrete note, and i restarts at the new size. Example with A, B, C and no hits: [B,C,A]
        // i=2, [C,A,B] i=1, [A,B,C] i=0, then return. If A and B give X: [X,C] with i=2.
        int i;

        i = tempHeads.size();
        while (i > 0) {
            // Zero or one note has nothing to overlap, so a copy is returned at once.
            if (tempHeads.size() < 2) {
                return new HashSet(tempHeads);
            }
            List tempHeads2 = new ArrayList(tempHeads);
            List tempHeads3 = new ArrayList();
            Iterator thi2 = tempHeads2.iterator();

            Note aNote = (Note) thi2.next(); // 最初のノートをつかみ
            tempHeads2.remove(aNote);  // 最初のノートを除外する。

            thi2 = tempHeads2.iterator();
            boolean concretedANote = false;
            while (thi2.hasNext()) {
                // 最初のノートとそのあとのノートしかチェックしない
                Note tNote = (Note) thi2.next();
                Note cNote = aNote.getConcreteNote(tNote);

                if (cNote != null) {
                    tempHeads3.add(cNote);
                    concretedANote = true;
                } else {
                    tempHeads3.add(tNote);
                }
            }

            if (concretedANote == false) { // 一つも重複がないときのみ残りの回数を減らして繰り返す
                tempHeads3.add(aNote);
                i--;
            } else {
                i = tempHeads3.size();
            }
            tempHeads = tempHeads3;
        }
        return new HashSet(tempHeads);
    }


    /**
     * @return ノードの数を数える。自分と子孫の数の合計を返す。
     */
    public int countNodes() {
        // A leaf gives 1; a node with two leaf children gives 3.
        int counter = 1;
        if (primary != null) counter += primary.countNodes();
        if (secondary != null) counter += secondary.countNodes();
        return counter;
    }

    /***
     * @return ノードの数を数える。自分と子孫のヘッドが設定してあるノードの数の和を返す
     */

    public int countValidHeads() {
        // A node with an empty head adds 0, and its subtree is not visited, so heads set deeper
        // under it are not counted.
        int counter = 0;

        if (head.size() > 0) {
            counter++;

            // primaryがnullでないかぎり
            if (primary != null) counter += primary.countValidHeads();
            if (secondary != null) counter += secondary.countValidHeads();
            return counter;
        } else {
            return counter;
        }
    }

    /***
     * @return ノートヘッド(Note)のセットを返します。
     */
    public Set getHead() {
        // Returns the live TreeSet; changing it directly skips the update calls that the set, add
        // and remove head methods make.
        return head;
    }

    /**
     * @return primary かを返す。
     */
    public boolean isPrimary() {
        // setChildren stores WEAK (1) for a primary child and STRONG (2) for a secondary one, and
        // setAsRoot stores 0.
        return this.priSec == 1;
    }

    /**
     * @return secondaryかを返す
     */
    public boolean isSecondary() {
        return this.priSec == 2;
    }

    /**
     * @return 自分がリーフノード(最深部の枝の先端・図で四角く囲まれた要素）かを返す。
     */
    public boolean isLeaf() {
        // A node with only one child is not a leaf.
        return (this.primary == null && this.secondary == null);
    }

    /**
     * @return 自分の子ノードのprimaryを返します。
     */
    public PRNode getPrimary() {
        return primary;
    }

    /**
     * @return 自分の子ノードのsecondaryを返します。
     */
    public PRNode getSecondary() {
        return secondary;
    }

    /**
     * @return ノートヘッドのレシピを返す。
     */
    public int getHeadRecipe() {
        return headRecipe;
    }

    /***
     * setChildrenには引数を3つ渡す
     *
     * @param pri
     * @param sec
     * @param recipe
     */
    public void setChildren(PRNode pri, PRNode sec, int recipe) {
        // Replaces both children and the recipe. Order matters: heads and descendant notes are
        // rebuilt upward first, then depth upward, then ancestor sets downward from here, each
        // child copying its parent's already-current set.
        primary = pri;
        secondary = sec;
        this.headRecipe = recipe;

        if (primary != null) {
            primary.setParent(this);
            // The recipe constants double as position codes: WEAK is 1, the value isPrimary tests
            // for.
            primary.setPriSec(PRNode.WEAK);
        }
        if (secondary != null) {
            secondary.setParent(this);
            secondary.setPriSec(PRNode.STRONG);
        }
        updateHeadAndDiscendantSet();
        updateDepth();
        updateAncestorSet();
    }

    /**
     * Like setChildren, but the current primary child is kept.
     */
    public void setSecondaryChild(PRNode sec, int recipe) {
        secondary = sec;
        this.headRecipe = recipe;

        if (secondary != null) {
            secondary.setParent(this);
            secondary.setPriSec(PRNode.STRONG);
        }

        updateHeadAndDiscendantSet();
        updateDepth();
        updateAncestorSet();
    }

    /**
     * On a non-leaf, updateHeadAndDiscendantSet at once replaces the head with the primary child's
     * head, so heads set here and in the methods below last only on leaves.
     */
    public void setHead(Note aNote) {
        head.clear();
        head.add(aNote);
        updateHeadAndDiscendantSet();
        updateDepth();
        updateAncestorSet();

    }

    public void setHeads(Set noteSet) {
        head.clear();
        head.addAll(noteSet);
        updateHeadAndDiscendantSet();
        updateDepth();
        updateAncestorSet();
    }

    public void addHead(Note aNote) {
        head.add(aNote);
        updateHeadAndDiscendantSet();
        updateDepth();
        updateAncestorSet();

    }

    public void addHeads(Set noteSet) {
        head.addAll(noteSet);
        updateHeadAndDiscendantSet();
        updateDepth();
        updateAncestorSet();
    }

    public void removeHead(Note aNote) {

        // The head is rebuilt through a HashSet, so aNote is matched by equals instead of the
        // TreeSet comparator.
        Set as = new HashSet(head);
        as.remove(aNote);
        head.clear();
        head.addAll(as);
        updateHeadAndDiscendantSet();
        updateDepth();
        updateAncestorSet();
    }

    /**
     * 自分を木から取り除き、兄弟ノードを親の位置に繰り上げる。
     *
     * @return Tree全体のルートノードを返す。
     */
    public PRNode removeNode() {

        // The sibling of this node takes the parent's place, so this node and its parent leave the
        // tree; both branches assume the sibling exists.
        if (parent != null) {
            PRNode granpa = parent.getParent(); // この親のノードのおやノード

            if (granpa != null) {
                PRNode nsLeaf = null;

                if (this.isPrimary()) {
                    nsLeaf = parent.getSecondary().getPrimaryLeaf();

                    if (parent.isPrimary()) {
                        // This node is primary, so the parent's secondary moves into the parent's
                        // slot under granpa, keeping granpa's recipe; setChildren then refreshes
                        // heads, depth and ancestors.
                        granpa.setChildren(parent.getSecondary(), granpa.getSecondary(), granpa.getHeadRecipe());
                    } else if (parent.isSecondary()) {
                        granpa.setChildren(granpa.getPrimary(), parent.getSecondary(), granpa.getHeadRecipe());
                    }
                } else {
                    nsLeaf = parent.getPrimary().getPrimaryLeaf();

                    if (parent.isPrimary()) {
                        granpa.setChildren(parent.getPrimary(), granpa.getSecondary(), granpa.getHeadRecipe());
                    } else if (parent.isSecondary()) {
                        granpa.setChildren(granpa.getPrimary(), parent.getPrimary(), granpa.getHeadRecipe());
                    }
                }

                // The sibling now hangs under granpa, so the root is found by climbing from there.
                return granpa.getRootNode();
            } else { // 自分の親が、すでにルートの場合

                PRNode rtnd = null;
                if (this.isPrimary()) {
                    // The parent was the root, so the sibling becomes the new root; its update
                    // calls are made by hand because no setChildren runs here. If this node's
                    // priSec is neither 1 nor 2, null is returned.
                    parent.getSecondary().setAsRoot();
                    parent.getSecondary().updateHeadAndDiscendantSet();
                    parent.getSecondary().updateDepth();
                    parent.getSecondary().updateAncestorSet();
                    rtnd = parent.getSecondary();
                } else if (this.isSecondary()) {
                    parent.getPrimary().setAsRoot();
                    parent.getPrimary().updateHeadAndDiscendantSet();
                    parent.getPrimary().updateDepth();
                    parent.getPrimary().updateAncestorSet();
                    rtnd = parent.getPrimary();
                }
                return rtnd;
            }
        } else {
            // A node with no parent is already a root; it is reset and returned.
            this.setAsRoot();
            return this;
        }
    }

    /**
     * @return 自分が属するTree全体のルートノードを返す
     */
    public PRNode getRootNode() {
        // Walks parent links upward, one call per level.
        if (parent == null) return this;
        else return parent.getRootNode();
    }

    /***
     * @return 自分の親ノード。自分がroot nodeの場合nullを返す。
     */
    public PRNode getParent() {
        return parent;
    }

    /***
     * @param par
     */
    public void setParent(PRNode par) {
        parent = par;
    }

    /***
     * @return 自分の祖先ノードのセットを返す。
     */
    public Set getAncestor() {
        return ancestor;
    }

    /**
     * @param aPr
     * @return 引数で渡されたノードに自分がancestorとして登録されているかを判定する。
     */
    public boolean isAncestorOf(PRNode aPr) {
        if (aPr == null) {
            return false;
        }

        // Reads aPr's cached ancestor set, so the answer reflects the last updateAncestorSet that
        // reached aPr.
        return aPr.getAncestor().contains(this);
    }

    /**
     * @return 子孫のヘッド（ノート）をセットにして返す。
     */
    public Set getDescendantNotes() {
        // Returns a HashSet copy, so callers can change it freely but lose the comparator order.
        return new HashSet(discendantNotes);
    }

    /***
     * @return 自分の深さを返す
     */
    public int getDepth() {
        return depth;
    }

    /***
     * @param aKey trueでこのノードの深さ(	depth)を1にする。 falseなら、自分と子孫の深さの最大にする。
     */
    public void setLock(boolean aKey) {
        // Depth 1 doubles as the lock flag. updateDepth always gives a leaf depth 1, so every leaf
        // reports as locked, and unlocking one leaves its depth at 1.
        if (aKey == true) {
            this.depth = 1;

            // The parent recomputes with this node counting as depth 1; a locked parent is left
            // alone, which ends the climb.
            if (parent != null && parent.getDepth() != 1) {
                parent.updateDepth();
            }
        } else {
            this.updateDepth();
        }
    }

    public void toggleLock() {
        if (this.depth == 1) {
            this.setLock(false);
        } else {
            this.setLock(true);
        }
    }

    /**
     * @return このノードの depth == 1, ロックかを返す。
     */
    public boolean isLocked() {
        return this.depth == 1;
    }

    /***
     * @return primary 側をたどった葉の先頭のヘッド（ノート）を返す。
     */
    public Note getTheHead() {
        return theHead;
    }

    /**
     * 基準とする先頭のノート
     *
     * @return
     */
    public Note getFirstHead() {
        if (head.isEmpty()) {
            return null;
        }
        // The lowest head under StartTimeComparator, or null when no head is set.
        return (Note) head.first();
    }

    /***
     * @param lm
     * @param rm
     * @return PR木のdiscendant内の「領域」が引数で指定された幅（自分自身が含まれる）と「交差」しているかを返す。 完全に包含していても返す。
     */
    public boolean intersects(double lm, double rm) {
        // Closed-interval overlap with [getLeftMost, getRightMost]. Example: notes spanning 2.0 to
        // 4.0 give true for (4.0, 5.0) and false for (4.5, 5.0).
        return (lm <= getRightMost() && getLeftMost() <= rm);
    }

    /***
     * @param target
     * @return 自分から引数のターゲットへ向かうパスを文字列で返す。 共通のアンセスタまで、パスは登る。 そこから、ターゲットまでパスは降る。
     */
    public String getPath(PRNode target) {
        String aPath, bPath;

        PRNode sharedAncestor, tmpNode;

        if (target == null) return null;

        sharedAncestor = getSharedAncestor(target);

        if (sharedAncestor == null) return null;

        // The upward part is one "/.." per level from this node to the shared ancestor.
        aPath = ".";
        tmpNode = this;

        // 自分から共通のアンセスタまで登る
        while (tmpNode != sharedAncestor) {
            aPath += "/..";
            tmpNode = tmpNode.parent;
        }

        bPath = "";
        tmpNode = target;
        // 共通のアンセスタからターゲットへ降りる。
        while (tmpNode != sharedAncestor) {
            // Built from the target upward, so each step is prepended. Example: if this is the
            // primary child of X and target is X's secondary child, the result is "./../s". A node
            // with priSec 0 met before the shared ancestor gives null.
            if (tmpNode.isPrimary())
                bPath = "/p" + bPath;
            else if (tmpNode.isSecondary())
                bPath = "/s" + bPath;
            else
                return null;
            tmpNode = tmpNode.parent;
        }

        return aPath + bPath;
    }

    /***
     * @param aPath
     * @param mode
     * @return 引数のパスに沿って木をくだるが、パスがない、あるいはエラーだった場合
     *         modeがtrueなら、その時点の自分のノードを返す。 falseならnullを返す。
     */

    public PRNode getPrFromPath(String aPath, boolean mode) {
        String adi;
        StringTokenizer stt;
        PRNode tmpoNode = this;
        PRNode tmpNode;

        if (aPath == null)
            return null;

        if (aPath.length() == 0)
            return null;

        // Tokens split on "/": "." stays, ".." goes to the parent, "p" and "s" to the children;
        // any other token leaves tmpNode null and is handled like a missing node. Reading "./../s"
        // walks the path getPath built.
        stt = new StringTokenizer(aPath, "/");

        while (stt.hasMoreTokens()) {
            tmpNode = null;
            adi = stt.nextToken();

            if (adi.compareTo(".") == 0)
                tmpNode = tmpoNode;
            else if (adi.compareTo("..") == 0)
                tmpNode = tmpoNode.getParent();
            else if (adi.compareTo("p") == 0)
                tmpNode = tmpoNode.getPrimary();
            else if (adi.compareTo("s") == 0)
                tmpNode = tmpoNode.getSecondary();

            if (tmpNode == null) {
                // mode true yields the last node reached before the failing step; false yields
                // null.
                if (mode) return tmpoNode;
                else return null;
            }

            tmpoNode = tmpNode;
        }
        return tmpoNode;
    }

    /***
     * @return tree全体でのレベル score ルートノードでのスコアが小さく、大きくなるに従いスコアも大きくなる
     */
    public int getScore() {
        if (parent == null) return 0;
        else {
            // A primary step adds (1 - 1) times n, which is 0; a secondary step adds the child's
            // ancestor count. Example: the root's secondary child scores 1, its secondary child
            // adds 2 for 3, and a primary child below that keeps 3.
            return ((getPriSec() - 1) * getAncestor().size()) + parent.getScore();
        }
    }

    /***
     * @param target
     * @return 自分と引数のPRノードとの共通のアンセスタ（祖先ノード）中最も下位のもの。
     */
    public PRNode getSharedAncestor(PRNode target) {
        if (target == null) return null;

        // Each side includes the node itself, so for a node and one of its ancestors the ancestor
        // itself is returned.
        Set ancSet = new HashSet();
        ancSet.add(this);
        ancSet.addAll(getAncestor());

        Set tgtAncSet = new HashSet();
        tgtAncSet.add(target);
        tgtAncSet.addAll(target.getAncestor());

        ancSet.retainAll(tgtAncSet);

        if (ancSet.isEmpty()) return null;

        PRNode aPr;
        PRNode sharedAncestor = null;
        int level = 0;
        Iterator ani = ancSet.iterator();

        // The common nodes lie on one chain to the root, and the deepest has the most ancestors.
        // aLevel is at least 1, so the first candidate always replaces the starting 0.
        while (ani.hasNext()) {
            aPr = (PRNode) ani.next();

            int aLevel = aPr.getAncestor().size() + 1;

            if (level < aLevel) {
                sharedAncestor = aPr;
                level = aLevel;
            }
        }
        return sharedAncestor;
    }

    public Element makeJDOMElement() {

        Element note;
        Element chordElement;
        Element priElement;
        Element secElement;
        // <pr hide="true">

        Element prElement = new Element("pr");

        List prAttrList = new ArrayList();

        // hide is written only for a locked node that has a child; leaves, which always have depth
        // 1, never get it.
        if (this.depth == 1 && (primary != null || secondary != null)) {
            prAttrList.add(new Attribute("hide", "true"));
        }

        prElement.setAttributes(prAttrList);

        // <head
        Element headElement = new Element("head");
        // headRecipe must be 0 to 2, or the array lookup throws.
        headElement.setAttribute("recipe", recipeString[this.headRecipe]);

        // <chord
        if (head != null) {
            chordElement = new Element("chord");
            // <note
            Iterator hdit = head.iterator();
            int velocity = 0;
            while (hdit.hasNext()) {
                Note aNote = (Note) hdit.next();

                note = new Element("note");

                // Notes are written by id only, in the head's comparator order.
                note.setAttribute("id", aNote.getIdName());
                chordElement.addContent(note);

                velocity = aNote.getVelocity() > velocity ? aNote.getVelocity() : velocity;

            } // whileここまで
            headElement.addContent(chordElement);
            // </chord
        }
        prElement.addContent(headElement);

        // primary部分 <primary>
        if (primary != null) {
            // Each child is written recursively as a full pr element inside a primary or secondary
            // wrapper.
            priElement = new Element("primary");
            priElement.addContent(primary.makeJDOMElement());
            prElement.addContent(priElement);
        }
        // </primary>

        // secondary部分 <secondary>
        if (secondary != null) {
            secElement = new Element("secondary");
            secElement.addContent(secondary.makeJDOMElement());
            prElement.addContent(secElement);
        }
        // </secondary>

        return prElement;

    }

    /***
     * PRNode の親をnullにし、位置を0にする。
     */
    public void setAsRoot() {
        // Clears only this node's own links; the former parent's child field is untouched and no
        // update runs.
        this.setPriSec(0);
        this.setParent(null);
    }

    /***
     * @param i このインスタンス(PRNode)の親にとっての位置を表す。
     * @see #parent
     */
    private void setPriSec(int i) {
        priSec = i;
    }

    /***
     * @return このインスタンス(PRNode)の親にとっての位置を表す。
     * @see #setPriSec(int)
     */

    private int getPriSec() {
        return priSec;
    }

    /***
     * @return このtree(子孫)での最も左ノートの時間上のスタート位置
     */
    public double getLeftMost() {
        // first() throws on an empty TreeSet, so a node with no notes below it has no left edge.
        Note aNote = (Note) discendantNotes.first();
        return aNote.getAbsoluteTime();
    }

    /***
     * @return このtree(子孫)での最も右ノートの時間上の終了位置
     */
    public double getRightMost() {
        // The last note in comparator order plus its duration: a note at 3.0 lasting 1.0 gives
        // 4.0.
        Note aNote = (Note) discendantNotes.last();
        return aNote.getAbsoluteTime() + aNote.getDuration();
    }

    /**
     * 自分の変更に伴って、ancestorを設定しなおし、子孫にも伝える。
     */
    public void updateAncestorSet() {
        // Must run top-down, as each node copies its parent's set: a node two levels below the
        // root gets {parent, root}.
        ancestor.clear();
        if (parent != null) {
            ancestor.add(parent);
            ancestor.addAll(parent.ancestor);
        }

        // 子 から
        if (primary != null) {
            primary.updateAncestorSet();
        }
        if (secondary != null) {
            secondary.updateAncestorSet();
        }
    }

    /***
     * 自分の深さを決め、ロックされていない親に伝える。
     */
    public void updateDepth() {
        // One more than the deeper child, so a leaf has 1 and a node over two leaves has 2.
        depth = 0;
        if (primary != null) {
            depth = primary.depth;
        }
        if (secondary != null) {
            depth = depth > secondary.depth ? depth : secondary.depth;
        }

        depth++;

        // The climb stops under any node of depth 1, so ancestors above a locked node keep their
        // old depth.
        if (parent != null && parent.getDepth() != 1) {
            parent.updateDepth();
        }
    }

    /***
     * ヘッド、theHead、子孫ノートのセットを設定しなおし、親にも伝える。
     * 葉でなければ、ヘッドは primary のヘッドになる。
     */
    public void updateHeadAndDiscendantSet() {

        // Rebuilds this node from its children, then repeats for each ancestor up to the root.
        discendantNotes.clear();

        theHead = null;
        if (this.isLeaf()) {
            // このノートがterminalの場合 自分のdescendantNotesとしては自分の値
            discendantNotes.addAll(head);
            if (head.size() != 0) {
                theHead = (Note) (head.first());
            } else {
                theHead = null;
            }
        } else {
            // A non-leaf's own head is replaced by the primary child's; with only a secondary
            // child it ends empty and theHead stays null.
            head.clear();
            if (primary != null) {
                head.addAll(primary.head);
                discendantNotes.addAll(primary.discendantNotes);

                theHead = primary.getTheHead();
            }
            if (secondary != null) {
                discendantNotes.addAll(secondary.discendantNotes);
            }
        }
        // 親から
        if (parent != null) {
            parent.updateHeadAndDiscendantSet();
        }
    }

    public Set getLeafSet() {
        Set as = new HashSet();

        // A non-leaf is expected to have both children, since neither is checked for null below.
        if (isLeaf()) {
            as.add(this);
            return as;
        }

        as.addAll(primary.getLeafSet());
        as.addAll(secondary.getLeafSet());

        return as;
    }

    protected PRNode getPrimaryLeaf() {
        // Follows primary links down to the first leaf; removeNode calls it on the sibling.
        if (this.isLeaf()) {
            return this;
        }
        return primary.getPrimaryLeaf();
    }

    public static String[] getRecipeString() {
        if (recipeString == null) return new String[0];

        // Returns a copy, so callers cannot change the shared table that makeJDOMElement indexes
        // by recipe.
        int len = recipeString.length;
        String[] copyRecipeStrings = new String[len];
        System.arraycopy(recipeString, 0, copyRecipeStrings, 0, len);
        return copyRecipeStrings;
    }
}
