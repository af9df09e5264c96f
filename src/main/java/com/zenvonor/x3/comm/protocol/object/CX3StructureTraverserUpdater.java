/*
 * Merges a newer structure tree into an existing list of structures. traverse walks the new tree
 * recursively and looks each node up in the old list, trying getStructure first and then
 * getX3IdStructure. A node with no old counterpart is attached under its father's old counterpart.
 * A matched node with the same X3 id gets its missing fields added and its present fields' values
 * overwritten.
 */
package com.zenvonor.x3.comm.protocol.object;

public class CX3StructureTraverserUpdater extends CX3StrutureTraverserObject
{

	public CX3StructureTraverserUpdater(CListOfStructure aOldlistOfstructure, CListOfStructure alistOfstructure)
	{
		super(aOldlistOfstructure, alistOfstructure);
	}

	/**
	 * The father's id is chosen the same way as node ids. If the father is neither type, or has no
	 * old counterpart, the new node is dropped.
	 */
	private void addMissingSon(IX3Element aFather, CX3ElementNodeStructure aNewStruct)
	{
		String aIdF = null;
		if (aFather instanceof CX3Structure)
		{
			aIdF = Integer.toString(aFather.getX3Id());
		} else if (aFather instanceof CX3StructureTab)
		{
			aIdF = aFather.getId();
		}
		CX3ElementNodeStructure wStructure = (CX3ElementNodeStructure) this.getlistOfstructure().getStructure(aIdF);
		if (wStructure == null)
		{
			wStructure = (CX3ElementNodeStructure) this.getlistOfstructure().getX3IdStructure(aIdF);
		}
		if (wStructure != null)
		{
			wStructure.addX3Element(aNewStruct);
		}

	}

	@Override
	public void traverse(CX3ElementNodeStructure aCurrentNewValue)
	{
		// On recherche si la structure existe
		String aId = null;
		// Tables are keyed by getId, every other node by its X3 id as a decimal string, e.g. 42
		// becomes "42".
		if (aCurrentNewValue instanceof CX3StructureTab)
		{
			aId = aCurrentNewValue.getId();
		} else
		{
			aId = Integer.toString(aCurrentNewValue.getX3Id());
		}

		if (aId != null)
		{
			IX3Element wStructold = this.getlistOfstructure().getStructure(aId);
			if (wStructold == null)
			{
				wStructold = this.getlistOfstructure().getX3IdStructure(aId);
			}
			if (wStructold == null)
			{
				if (aCurrentNewValue.getFather() != null)
				{
					this.addMissingSon(aCurrentNewValue.getFather(), aCurrentNewValue);
				}

			} else
			{
				// on ajoute les champs absents et on met a jour les valeurs des champs presents.

				if (wStructold instanceof CX3ElementNodeStructure)
				{
					if (wStructold.getX3Id() == aCurrentNewValue.getX3Id())
					{
						for (IX3Element item : aCurrentNewValue.getListElement())
						{
							if (item instanceof CX3StructElem)
							{
								IX3Element wOldElem = ((CX3ElementNodeStructure) wStructold).getElementFromName(item);
								// A field added here leaves wOldElem null, so the value-copy
								// branch below is skipped for it.
								if (wOldElem == null)
								{
									((CX3ElementNodeStructure) wStructold).addX3Element(item);
								}
								if (wOldElem instanceof CX3StructElem)
								{
									if (wOldElem.getFather() instanceof CX3StructureTab)
									{
										// Inside a table the value is copied only when the old
										// field's index equals the new node's index, so other rows
										// keep their values.
										if (wOldElem.getIndex() == aCurrentNewValue.getIndex())
											((CX3StructElem) wOldElem).setValue(((CX3StructElem) item).getValue());
									} else
									{
										((CX3StructElem) wOldElem).setValue(((CX3StructElem) item).getValue());
									}

								}

							}
						}
					}

				}

			}
			// Child structure nodes are processed whether this node was matched or newly attached.
			for (IX3Element wElem : aCurrentNewValue.getListElement())
			{
				if (wElem instanceof CX3ElementNodeStructure)
				{
					traverse((CX3ElementNodeStructure) wElem);
				}

			}
		}
	}

}
