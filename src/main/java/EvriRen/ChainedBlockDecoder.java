package EvriRen;

import java.util.Vector;

/**
 * Decodes a constructed element as a sequence of children made by createChild. Decoding can resume
 * across calls when the input arrives in pieces.
 */
abstract class ChainedBlockDecoder extends EncodedElement {
	Vector children;
	private int consumed;

	public ChainedBlockDecoder() {
		children = new Vector();
		consumed = 0;
		tag = 49;
	}

	public void addChild(EncodedElement child) {
		children.add(child);
	}

	public int childCount() {
		return children.size();
	}

	public EncodedElement getChild(int index) {
		return (EncodedElement) children.get(index);
	}

	protected abstract EncodedElement createChild();

	@Override
	protected int decode(byte[] b, int off) {
		// A child left incomplete by a short buffer is resumed on the next call, not replaced. A child
		// is made only once its header can be read, so the end is checked first, on every call.
		if (!complete && (children.isEmpty() || getChild(children.size() - 1).complete)) {
			off = advance(0, b, off);
		}
		while (!complete) {
			EncodedElement child;
			int n = children.size();

			// continue the last child if it is still incomplete, otherwise start a new one
			if (n <= 0 || getChild(n - 1).complete) {
				if (off + 2 > b.length) {
					break;
				}
				child = createChild();
				children.add(child);
			} else {
				child = getChild(n - 1);
			}

			child.setTopLevel(false);
			off = child.parse(b, off);

			if (child.complete) {
				child.finish();
				off = advance(child.headerLength + child.contentLength, b, off);
			} else {
				break;
			}
		}

		return off;
	}

	/**
	 * With a definite length, the element completes once the child bytes reach contentLength. With
	 * an indefinite length, it completes only when two zero bytes sit at off, and those bytes are
	 * skipped.
	 */
	protected int advance(int len, byte[] b, int off) {
		consumed += len;

		if (indefiniteLength) {
			// two zero bytes mark the end of the contents
			if (b.length > off + 1) {
				int b0 = byteAt(b, off);
				int b1 = byteAt(b, off + 1);

				if (b0 == 0 && b1 == 0) {
					complete = true;
					off = off + 2;
				}
			}
		} else {
			if (consumed >= contentLength) {
				complete = true;
			}
		}

		return off;
	}
}
